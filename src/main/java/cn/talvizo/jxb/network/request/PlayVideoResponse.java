/*
 * Video address and lib_id read by PlayVideoRequest from a code-200 reply.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseResponse;

public class PlayVideoResponse extends BaseResponse{

    public String videoUrl;
    public int libId;

}
