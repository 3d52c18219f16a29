/*
 * Checked exception that carries only a message string.
 */
package cn.talvizo.jxb.mind.Exception;

public class EngineMusicException extends Exception {
    public EngineMusicException(String msg){
        super(msg);
    }
}
