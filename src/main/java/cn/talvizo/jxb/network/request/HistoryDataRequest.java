/*
 * Posts a history query (user, program type, size and timestamp) and turns each record of the
 * reply's data array into a TrainingResult. parseJsonData maps one record from either of two
 * layouts. The cloud layout nests scores in a data object and gives times as date strings. The
 * flat layout holds everything at top level, with epoch-millisecond times and a sensorData array.
 * The helper readers fall back to 0 or "", so most absent fields do not abort a record.
 */
package cn.talvizo.jxb.network.request;

import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.network.BaseRequest;
import cn.talvizo.jxb.utils.Constants;

import com.android.volley.Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryDataRequest extends BaseRequest<HistoryDataResponse> {

    public String userId;
    public String programType;
    public int size;
    public long timestamp;

    /**
     * Fields common to both layouts are read from the record's top level. jsonObject then points
     * at the nested data object for cloud records, or stays on the record, and every later score
     * read uses it. getJSONObject("data") throws when a cloud record has no data object.
     */
    public static TrainingResult parseJsonData(JSONObject record, boolean isCloud) throws JSONException {
        // Parses in the default time zone. A fresh instance per call means concurrent callers
        // never share one SimpleDateFormat, which is not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TrainingResult recordResult = new TrainingResult();
        recordResult.setProgramName(getStringValue(record, "programName"));
        recordResult.setProgramType(getStringValue(record, "programType"));
        recordResult.setUserId(getStringValue(record, "userId"));
        recordResult.setTotalScore(getIntValue(record, "total_score"));
        recordResult.setTotalScoreResult(getIntValue(record, "total_score_result"));
        recordResult.setDeviceId(getStringValue(record, "Device_id"));
        recordResult.setFinishFlag(getIntValue(record, "finishFlag"));
        JSONObject jsonObject = record;
        if (isCloud) {
            jsonObject = record.getJSONObject("data");
            // A missing time key or an unparseable string ends this block without failing the
            // record. startTime is set before endTime is parsed, so a bad endTime still leaves
            // startTime set, and a bad startTime leaves both unset.
            try {
                String time = record.getString("startTime");
                long millis = dateFormat.parse(time).getTime();
                recordResult.setStartTime(millis);

                time = record.getString("endTime");
                millis = dateFormat.parse(time).getTime();
                recordResult.setEndTime(millis);

            } catch (ParseException e) {
                e.printStackTrace();
            } catch (JSONException e) {
            }
            recordResult.setHrvValid(getIntValue(jsonObject, "hrv_valid"));
        } else {
            // The flat layout needs both times as longs. getLong throws if either is missing,
            // which fails the whole call, unlike the cloud case.
            recordResult.setStartTime(record.getLong("startTime"));
            recordResult.setEndTime(record.getLong("endTime"));
            recordResult.setHrvValid(getIntValue(record, "hrvValid"));
        }

        recordResult.setStress(getIntValue(jsonObject,  "stress"));
        recordResult.setScore(getIntValue(jsonObject,  "score"));
        recordResult.setStability(getIntValue(jsonObject,  "stability"));
        recordResult.setStabilityResult(getStringValue(jsonObject, "stability_result"));
        recordResult.setScoreResult(getStringValue(jsonObject, "score_result"));
        recordResult.setRelax(getIntValue(jsonObject,  "relax"));
        recordResult.setHrResult(getStringValue(jsonObject, "HR_result"));
        recordResult.setRelaxResult(getStringValue(jsonObject, "relax_result"));
        recordResult.setStressResult(getStringValue(jsonObject, "stress_result"));

        recordResult.setResistance(getIntValue(jsonObject,  "resistance"));
        recordResult.setHeartRate(getIntValue(jsonObject,  "heartRate"));
        recordResult.setResult(getStringValue(jsonObject, "result"));
        recordResult.setResistanceResult(getStringValue(jsonObject, "resistance_result"));
        // Sensor data is read only when the chosen object has a sensorData key. Cloud records then
        // read sensorData1 through sensorData9, each falling back to "". The flat layout reads the
        // first nine array elements as strings, and an array shorter than nine throws
        // JSONException from get.
        if (jsonObject.has("sensorData")) {
            if (isCloud) {
                String [] sensorData = new String[9];
                for (int i = 0; i < 9; i++) {
                    sensorData[i] = getStringValue(jsonObject, "sensorData" + (i+1));
                }
                recordResult.setSensorData(sensorData);
            } else {
                JSONArray sensorData = jsonObject.getJSONArray("sensorData");
                String[] tmp = new String[9];
                for (int i = 0; i < 9; i++) {
                    tmp[i] = sensorData.get(i).toString();
                }
                recordResult.setSensorData(tmp);
            }
        }
        return recordResult;
    }

    private static int getIntValue(JSONObject jsonObject, String key) {
        return getIntValue(jsonObject, 0, key);
    }


    private static String getStringValue(JSONObject jsonObject, String key) {
        return getStringValue(jsonObject, "", key);
    }


    /**
     * Returns the given default when getInt throws, which covers a missing key and a value that
     * cannot be converted to int. For example, a record without stress yields 0.
     */
    private static int getIntValue(JSONObject jsonObject, int i, String key) {
        try {
            i = jsonObject.getInt(key);
        } catch (JSONException ignore) {

        }
        return i;
    }

    private static String getStringValue(JSONObject jsonObject, String s, String key) {
        try {
            s = jsonObject.getString(key);
        } catch (JSONException ignore) {
        }
        return s;
    }

    @Override
    protected void parseData(JSONObject jsonObject) throws JSONException {
        // Each record is parsed in its own try, so a record that throws any Exception is dropped
        // and the rest are kept. With three records where the second lacks data, the list holds
        // two. A missing top-level data array still throws out of parseData.
        if (response.errorCode == 200) {
            response.data = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject record = jsonArray.getJSONObject(i);
                    TrainingResult recordResult = parseJsonData(record, true);
                    response.data.add(recordResult);
                } catch (Exception e) {

                }

            }


        }
    }

    @Override
    protected String getUrl() {
        return Constants.HTTP_URL_HISTORY_DATA;
    }

    @Override
    protected int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getPostBody() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userId);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("size", size);
            jsonObject.put("user_id", userId);
            jsonObject.put("program_type", programType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
