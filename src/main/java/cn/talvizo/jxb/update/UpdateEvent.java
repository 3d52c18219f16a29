package cn.talvizo.jxb.update;

/**
 * Carries one available update from the checker to the dialog; forceUpdate 1 marks it forced.
 */
public class UpdateEvent {
    public String url;
    public String info;
    public int forceUpdate;
}
