/*
 * Fetches the follower list by GET and, when errorCode is 200, turns each entry of the reply's
 * data array into a FollowerInfo.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.bean.FollowerInfo;
import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowerRequest extends BaseRequest<FollowerResponse> {

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        if (response.errorCode == 200) {

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // The list is created before the loop. If an entry lacks any of the five keys, the
            // JSONException leaves a partly filled list behind, and a non-200 reply leaves data
            // null.
            response.data = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                FollowerInfo info = new FollowerInfo();
                info.setIconUrl(entry.getString("headurl"));
                info.setName(entry.getString("nick_name"));
                info.setUserId(entry.getString("id"));
                // state is read as an int and stored as the info's type.
                info.setType(entry.getInt("state"));
                info.setTime(entry.getString("time_bind"));
                response.data.add(info);
            }
        }


    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_FOLLOWER;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }

}
