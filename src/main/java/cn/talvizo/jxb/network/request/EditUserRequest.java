/*
 * Posts a partial profile update. user_id from TalvizoContext always goes out, and each of the
 * five public fields is added only when it is non-empty. parseData reads nothing, so the response
 * holds only what the base class fills.
 */
package cn.talvizo.jxb.network.request;

import android.text.TextUtils;

import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserRequest extends BaseRequest<EditUserResponse> {

    public String name;
    public String gender;
    public String birthday;
    public String telNum;
    public String email;

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {

    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_USER_EDIT;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getPostBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", TalvizoContext.getInstance().getUserId());
            // TextUtils.isEmpty is true for both null and "", so a field left unset is absent from
            // the body rather than sent blank.
            if (!TextUtils.isEmpty(name)) {
                jsonObject.put("name", name);
            }
            if (!TextUtils.isEmpty(gender)) {
                jsonObject.put("gender", gender);
            }
            if (!TextUtils.isEmpty(birthday)) {
                jsonObject.put("birthday", birthday);
            }
            if (!TextUtils.isEmpty(telNum)) {
                jsonObject.put("phone_num", telNum);
            }
            if (!TextUtils.isEmpty(email)) {
                jsonObject.put("email", email);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSONException during put is only printed, and whatever was added before it is still
        // returned.
        return jsonObject.toString();
    }
}
