/*
 * Profile strings read by GetUserInfoRequest; email may be empty.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseResponse;

public class GetUserInfoResponse extends BaseResponse{

    public String name;

    public String gender;

    public String birthday;

    public String telenum;

    public String email;

}
