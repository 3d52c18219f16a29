/*
 * Carries only the BaseResponse fields for an SMS-code request.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseResponse;

public class GetSmsCodeResponse extends BaseResponse{

}
