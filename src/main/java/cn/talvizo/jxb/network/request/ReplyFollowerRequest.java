/*
 * Posts an accept or reject answer for a follower to the reply endpoint; nothing is read from the
 * reply.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyFollowerRequest extends BaseRequest<ReplyFollowerResponse> {

    /**
     * Package-private, and set only by the constructor.
     */
    boolean accept;
    String userId;

    public ReplyFollowerRequest(String userId, boolean accept) {
        this.accept = accept;
        this.userId = userId;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_FOLLOWER_REPLY;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getPostBody() {
        JSONObject map = new JSONObject();
        try {
            // The constructor's userId is sent under this key rather than user_id. accept goes out
            // as a JSON boolean, not a string.
            map.put("wechat_id", userId);
            map.put("reply", accept);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map.toString();
    }
}
