/*
 * Checked, message-only exception declared by DeviceUtils' native device queries.
 */
package cn.talvizo.jxb.mind.Exception;

public class EngineSensorException extends Exception {
    //sensor error ...
    public EngineSensorException(String msg){
        super(msg);
    }
}
