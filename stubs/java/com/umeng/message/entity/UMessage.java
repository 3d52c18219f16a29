// Stand-in for the unserved library Umeng push (com.umeng.message): only the members this app calls.
package com.umeng.message.entity;

/** A pushed message. display_type "custom" is a custom message, anything else a notification. */
public class UMessage {
    public String msg_id;
    public String display_type;
    public String title;
    public String ticker;
    public String text;
    public String custom;
}
