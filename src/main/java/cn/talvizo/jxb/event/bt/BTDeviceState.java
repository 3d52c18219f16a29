/*
 * Holds one public state field, null until set, taking one of eight enum values.
 */
package cn.talvizo.jxb.event.bt;

public class BTDeviceState {
    public enum STATE {
        DEVICE_NOT_FOUND, FIND_OTHER_DEVICE, DEVICE_SEARCHING, DEVICE_STATE_ERROR, BT_CONNECTED, BT_DISCONNECTED,ENGINE_CONNECTED,ENGINE_DISCONNECTED;
    }

    public STATE state;

}
