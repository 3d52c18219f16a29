/*
 * Posts the logged-in user's id and the given serial to the device-binding endpoint, then reads
 * the binding back into the response only when errorCode is 200.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the device serial to the logged-in user. On 200 the reply's serial_num and is_vip fill
 * the DeviceBindingResponse.
 */
public class DeviceBindingRequest extends BaseRequest<DeviceBindingResponse> {

    /**
     * Sent as serial_num. It is public, so assigning it after construction changes what
     * getPostBody sends.
     */
    public String serialID;

    public DeviceBindingRequest(String serialID) {
        this.serialID = serialID;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        if (response.errorCode == 200) {
            // Both keys sit under the reply's data object. A missing data object or key throws
            // JSONException out of parseData, and then deviceId may be set while isVip is not.
            response.deviceId = jsonObject.getJSONObject("data").getString("serial_num");
            response.isVip = jsonObject.getJSONObject("data").getBoolean("is_vip");
        }

    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_DEVICE_BINDING;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getPostBody() {
        JSONObject map = new JSONObject();
        try {
            map.put("user_id", TalvizoContext.getInstance().getUserId());
            map.put("serial_num", serialID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map.toString();
    }

}
