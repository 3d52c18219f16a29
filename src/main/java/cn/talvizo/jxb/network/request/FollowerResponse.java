/*
 * Holds the FollowerInfo list, which is null unless FollowerRequest parsed a 200 reply.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.bean.FollowerInfo;
import cn.talvizo.jxb.network.BaseResponse;

import java.util.List;

public class FollowerResponse extends BaseResponse{

    public List<FollowerInfo> data;

}
