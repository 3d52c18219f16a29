/*
 * Sends one test result to the upload endpoint as a JSON POST body built from the public fields,
 * which the caller sets before sending. The device type is fixed, and the user id is read from the
 * shared context each time the body is built. On a reply with code 200, the reply's data string is
 * stored on the response object.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTestingDataRequest extends BaseRequest<UploadTestingDataResponse> {
    // 设备id
    public String deviceId;
    // 更新时间
    public String updateTime;
    // 模块名称
    public String moduleName;
    // 测试程序类型
    public String programType;
    // 测试程序名称
    public String programName;
    // 开始时间
    public String startTime;
    // 结束时间
    public String endTime;
    // 完成标志
    public String finishFlag;
    // 总分
    public String totalScore;
    // 结果等级
    public String totalScoreResult;
    // 测试数据
    public JSONObject data;

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        // Any other code leaves percent at its empty default. If a 200 reply has no data key,
        // getString throws a JSONException, which this method passes up.
        if (code == 200) {
            response.percent = jsonObject.getString("data");
        }
    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_UPLOAD_TESTING_DATA;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getPostBody() {
        JSONObject params = new JSONObject();
        try {
            params.put("Device_type", "QSK");
            params.put("Device_id", deviceId);
            params.put("userId", TalvizoContext.getInstance().getUserId());
            params.put("updatetime", updateTime);
            params.put("Modulename", moduleName);
            params.put("programType", programType);
            params.put("programName", programName);
            params.put("startTime", startTime);
            params.put("endTime", endTime);
            params.put("finishFlag", finishFlag);
            params.put("total_score", totalScore);
            params.put("total_score_result", totalScoreResult);
            // The test data goes in as a nested JSON object rather than a string. Any field that
            // is null is dropped from the body.
            params.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params.toString();
    }
}
