/*
 * Login fields filled by LoginRequest; password is the request's own value, not the server's.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseResponse;

public class LoginResponse extends BaseResponse{
    public String name;
    public String userName;
    public String password;
    public String sessionId;
    public String userId;
    public String photo;
    public String bindingDeviceId;
    public boolean isVip;
    public int age;
    public String gender;
}
