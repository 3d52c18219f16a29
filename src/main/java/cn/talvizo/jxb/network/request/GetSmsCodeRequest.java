/*
 * Posts a phone number under the phone key to the SMS-code endpoint and reads nothing from the
 * reply.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSmsCodeRequest extends BaseRequest<GetSmsCodeResponse> {

    /**
     * Public with no constructor, so callers assign it directly. It is the only value in the body.
     */
    public String telephone;

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_GET_SMS_CODE;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getPostBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("phone", telephone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }


}
