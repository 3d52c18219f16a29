package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseResponse;

/**
 * Returned by DeviceBindingRequest, filled from the reply's data on errorCode 200.
 */
public class DeviceBindingResponse extends BaseResponse{

    public String deviceId;
    public boolean isVip;

}
