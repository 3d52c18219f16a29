/*
 * Response for a test-data upload, carrying one string set by the request's parser.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseResponse;

public class UploadTestingDataResponse extends BaseResponse {
    // 服务器返回的 data 字段
    public String percent = "";
}
