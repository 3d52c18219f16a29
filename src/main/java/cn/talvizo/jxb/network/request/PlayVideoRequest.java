/*
 * Asks by GET for one video's play address, appending the id to the endpoint string. When the
 * inherited code is 200, it reads url and lib_id from the reply's data.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoRequest extends BaseRequest<PlayVideoResponse> {


    String videoId;

    public PlayVideoRequest(String videoId) {
        this.videoId = videoId;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        if (code == 200) {
            JSONObject data = jsonObject.getJSONObject("data");
            response.videoUrl = data.getString("url");
            response.libId = data.getInt("lib_id");

        }
    }

    @Override
    protected String getUrl() {
        // No separator is added here, so the constant's text runs directly into the id.
        return Constants.HTTP_URL_GET_VIDEO_PLAY + videoId;
    }

    @Override
    protected int getMethod() {
        return Request.Method.GET;
    }




}
