/*
 * Posts username, password and device serial to the login endpoint. On errorCode 200, parseData
 * copies the session, identity, binding and VIP fields from the reply's data into LoginResponse.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest extends BaseRequest<LoginResponse> {


    public String userName;
    public String password;

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        // Every key is required. getString, getBoolean or getInt throws JSONException on the first
        // missing key, leaving the fields before it filled and the rest unset.
        if (response.errorCode == 200) {
            JSONObject data = jsonObject.getJSONObject("data");
            response.name = data.getString("name");
            response.userName = data.getString("username");
            response.sessionId = data.getString("session_id");
            response.userId= data.getString("user_id");
            response.photo = data.getString("image");
            // The password is not read from the reply. It is copied from this request, so the
            // response carries the credentials that were sent.
            response.password = password;
            response.bindingDeviceId = data.getString("serial_num");
            response.isVip = data.getBoolean("is_vip");
            response.age = data.getInt("age");
            response.gender = data.getString("gender");
        }
    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_LOGIN;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getPostBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("username", userName);
            params.put("password", password);
            // The device id from TalvizoContext goes under serial_num beside the credentials.
            params.put("serial_num", TalvizoContext.getInstance().getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }


}
