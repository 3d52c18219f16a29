/*
 * Checked exception that carries only a message string.
 */
package cn.talvizo.jxb.mind.Exception;

public class InvalidSensorStateException extends Exception {
    public InvalidSensorStateException(String msg){
        super(msg);
    }
}
