/*
 * Builds a JSON POST that sends the current user id and a device token to the device-token
 * endpoint. The user id is read from the shared context when the request object is created, not
 * when the body is built.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SendDeviceTokenRequest extends BaseRequest<SendDeviceTokenResponse> implements Serializable {
    // 用户id
    @SerializedName(value = "user_id")
    public String userId = TalvizoContext.getInstance().getUserId();
    @SerializedName(value = "device_token")
    public String deviceToken;

    public SendDeviceTokenRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    /**
     * No fields are read from the reply, so the response object gets nothing from this request.
     */
    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_DEVICE_TOKEN;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getPostBody() {
        JSONObject jo = new JSONObject();
        try {
            // A null userId or deviceToken is left out of the body, since JSONObject.put with a
            // null value removes the key.
            jo.put("user_id", userId);
            jo.put("device_token", deviceToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo.toString();
    }
}
