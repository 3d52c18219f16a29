/*
 * Response type for the device-token request; it adds no fields.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseResponse;

public class SendDeviceTokenResponse extends BaseResponse {
}
