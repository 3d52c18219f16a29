/*
 * Fetches the logged-in user's profile by GET, with the user id from TalvizoContext appended
 * straight onto the endpoint string. When errorCode is 200 it copies five strings from the reply's
 * data.
 */
package cn.talvizo.jxb.network.request;

import android.text.TextUtils;

import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoRequest extends BaseRequest<GetUserInfoResponse> {


    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        if (response.errorCode == 200) {
            JSONObject data = jsonObject.getJSONObject("data");
            response.name = data.getString("name");
            response.gender = data.getString("gender");
            response.birthday = data.getString("birthday");
            response.telenum = data.getString("phone_num");
            response.email = data.getString("email");
            // An email that reads as the text "null" is stored as an empty string, so callers see
            // "" instead. The other four fields get no such mapping.
            if (TextUtils.equals(response.email, "null")) {
                response.email = "";
            }
        }
    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_GET_USER_INFO + TalvizoContext.getInstance().getUserId();
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }


}
