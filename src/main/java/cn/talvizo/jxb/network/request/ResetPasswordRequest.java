/*
 * Posts phone, verification code and new password to the reset endpoint and reads nothing from the
 * reply.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordRequest extends BaseRequest<ResetPasswordResponse> {

    /**
     * Sent under phone, the same key GetSmsCodeRequest uses for its number.
     */
    public String telephone;
    public String identifyCode;
    public String newCode;

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_RESET_PASSWORD;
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
            // identifyCode goes under code and newCode under password, so newCode carries the new
            // password rather than a code.
            params.put("code", identifyCode);
            params.put("password", newCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }


}
