/*
 * Holds one public error string, set through the constructor.
 */
package cn.talvizo.jxb.event.auth;

/**
 * 发现用户验证状态失败的事件实体
 */
public class AuthErrorEvent {
    
    public String error;

    public AuthErrorEvent(String error){
        this.error = error;
    }
    
}
