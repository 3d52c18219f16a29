/*
 * Fetches the video lists by GET. When the inherited code field is 200, Gson turns the play and
 * trailer arrays of the reply's data into lists of Video.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.bean.Video;
import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVideoListRequest extends BaseRequest<GetVideoListResponse> {

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {

        if (code == 200) {
            JSONObject data = jsonObject.getJSONObject("data");

            // The anonymous TypeToken subclass keeps the List<Video> element type past erasure, so
            // Gson builds Video objects. A missing play array throws before either list is set; a
            // missing trailer array throws after data is set.
            response.data = new Gson().fromJson(data.getJSONArray("play").toString(), new TypeToken<List<Video>>(){}.getType());
            response.trailer = new Gson().fromJson(data.getJSONArray("trailer").toString(), new TypeToken<List<Video>>(){}.getType());
        }
    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_GET_VIDEO_LIST;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }
}
