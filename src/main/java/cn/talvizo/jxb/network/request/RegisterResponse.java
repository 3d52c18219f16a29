package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseResponse;

/**
 * Username from the reply and the password the request sent.
 */
public class RegisterResponse extends BaseResponse{
    public String userName;
    public String password;
}
