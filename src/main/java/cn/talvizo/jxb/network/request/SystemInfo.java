/*
 * Holds a notice's text and time as two public strings.
 */
package cn.talvizo.jxb.network.request;

/**
 * 系统通知
 */
public class SystemInfo {
    public String info;
    public String time;
}
