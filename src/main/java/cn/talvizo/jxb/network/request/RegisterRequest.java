/*
 * Posts a new account to the register endpoint. On errorCode 200 it reads back the username from
 * the reply's data and pairs it with the password this request sent.
 */
package cn.talvizo.jxb.network.request;

import android.text.TextUtils;

import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterRequest extends BaseRequest<RegisterResponse> {

    public String userName;
    public String name;
    public String password;
    public String passwordAgain;
    public String phoneNum;
    public String gender;
    public String birthday;
    public String email;
    public String picture;

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        if (response.errorCode == 200) {
            JSONObject data = jsonObject.getJSONObject("data");
            response.userName = data.getString("username");
            // Copied from the request, because only the username is read from the reply.
            response.password = password;
        }
    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_REGISTER;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getPostBody() {
        JSONObject params = new JSONObject();
        try {
            // Seven fields are put unconditionally, so an empty string still goes out as "". Email
            // and picture are left out of the body when null or empty.
            params.put("username", userName);
            params.put("name", name);
            params.put("password", password);
            params.put("password_again", passwordAgain);
            params.put("phone_num", phoneNum);
            params.put("gender", gender);
            params.put("birthday", birthday);
            if (!TextUtils.isEmpty(email)) {
                params.put("email", email);
            }
            if (!TextUtils.isEmpty(picture)) {
                params.put("picture", picture);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A JSONException during put is only printed, and the partly built body is still returned.
        return params.toString();
    }


}
