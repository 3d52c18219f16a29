/*
 * Removes a follower by GET, with the id appended after a slash to the removal endpoint. The reply
 * is not parsed beyond the base class.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFollowerRequest extends BaseRequest<RemoveFollowerResponse> {

    /**
     * Set once in the constructor. A null id makes the path end in "/null", because string
     * concatenation renders null as that text.
     */
    private String userId;

    public RemoveFollowerRequest(String userId) {
        this.userId = userId;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_FOLLOWER_REMOVE + "/" + userId;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

}
