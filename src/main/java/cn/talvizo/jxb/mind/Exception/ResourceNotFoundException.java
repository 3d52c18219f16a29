/*
 * Checked exception that carries only a message string.
 */
package cn.talvizo.jxb.mind.Exception;

public class ResourceNotFoundException extends Exception {
    public ResourceNotFoundException(String msg){
        super(msg);
    }
}
