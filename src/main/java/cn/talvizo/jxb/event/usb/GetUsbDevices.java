/*
 * An empty class with no fields or methods, so only its type carries meaning.
 */
package cn.talvizo.jxb.event.usb;

public class GetUsbDevices {
}
