/*
 * Sends a GET with no body to the logout endpoint. parseData ignores the reply, so only what the
 * base class fills is set.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutRequest extends BaseRequest<LogoutResponse> {

    @Override
    protected void parseData(JSONObject response) throws JSONException {
    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_LOGOUT;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

}
