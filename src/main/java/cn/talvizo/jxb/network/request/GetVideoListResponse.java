/*
 * Playable and trailer video lists, both null unless parsing succeeded.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.bean.Video;
import cn.talvizo.jxb.network.BaseResponse;

import java.util.List;

public class GetVideoListResponse extends BaseResponse{

    public List<Video> data;
    public List<Video> trailer;

}
