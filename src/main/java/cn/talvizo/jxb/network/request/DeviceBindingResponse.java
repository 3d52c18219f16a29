package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseResponse;

/**
 * Returned by DeviceBindingRequest, whose parseData never sets these fields.
 */
public class DeviceBindingResponse extends BaseResponse{

    public String deviceId;
    public boolean isVip;

}
