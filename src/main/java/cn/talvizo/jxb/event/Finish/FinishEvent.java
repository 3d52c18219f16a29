/*
 * Has no fields or methods, so an instance carries only its type.
 */
package cn.talvizo.jxb.event.Finish;

public class FinishEvent {
}
