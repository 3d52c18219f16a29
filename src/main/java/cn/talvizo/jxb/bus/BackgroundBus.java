package cn.talvizo.jxb.bus;

/**
 * The app's background bus: ComponentBus already delivers every post on one background thread.
 */
public class BackgroundBus extends ComponentBus {
}
