/*
 * Builds UploadTestingDataRequest objects from a TrainingResult, either fresh from the engine
 * (getTestRequest) or already stored (getUploadDataRequestFromExistingTrainingResult). Both fill
 * the same header fields: device serial, current time, program name reused as module name, type,
 * start and end times, finish flag, total score and its level. Both then attach a JSON body from
 * getRequestParams. getTestRequest also builds a normalized copy in the static lastTrainingResult,
 * with times in milliseconds and figures divided by 100 plus their level results, and the JSON
 * body is read from that copy. The stored-result path reads its input as already normalized that
 * way, so a result kept from lastTrainingResult can be sent again.
 */
package cn.talvizo.jxb.utils;

import cn.talvizo.jxb.mind.Exception.EngineSensorException;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.network.request.UploadTestingDataRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTestResultRequestUtils{
    /**
     * Replaced by a new object on every getTestRequest call and never cleared, so it holds only
     * the most recent converted result.
     */
    public static TrainingResult lastTrainingResult;

    public static UploadTestingDataRequest getTestRequest(TrainingResult trainingResult, boolean useScore, String result){
        UploadTestingDataRequest uploadTestingDataRequest = new UploadTestingDataRequest();
        // Assigned before any input is read, so if a later step throws, lastTrainingResult is left
        // as a new, partly filled object rather than the previous result.
        lastTrainingResult = new TrainingResult();
        try{
            // On EngineSensorException the stack trace is printed and deviceId keeps whatever
            // UploadTestingDataRequest starts it with; the request is still built and returned.
            uploadTestingDataRequest.deviceId = Engine.getInstance().getDeviceUtils().getSerialNumber();
        }catch(EngineSensorException e){
            e.printStackTrace();
        }
        uploadTestingDataRequest.updateTime = DateUtils.getDateToString(System.currentTimeMillis());
        uploadTestingDataRequest.moduleName = trainingResult.getProgramName();
        uploadTestingDataRequest.programName = trainingResult.getProgramName();
        uploadTestingDataRequest.programType = trainingResult.getProgramType();
        // start and end times arrive in seconds
        uploadTestingDataRequest.startTime = DateUtils.getDateToString(trainingResult.getStartTime() * 1000L);
        uploadTestingDataRequest.endTime = DateUtils.getDateToString(trainingResult.getEndTime() * 1000L);
        uploadTestingDataRequest.finishFlag = String.valueOf(trainingResult.getFinishFlag());
        // With useScore the raw score is scaled first: a score of 8567 becomes 85.67, which is
        // passed to MathUtils.round with 2. Otherwise the value comes from calculateTrainScore on
        // the raw stress and score.
        uploadTestingDataRequest.totalScore = String.valueOf(useScore?MathUtils.round(trainingResult.getScore()/100f,2):DownloadTestingDataUtils.calculateTrainScore(trainingResult.getStress(),trainingResult.getScore()));
        // The level always comes from calculateTrainScore, even when useScore made totalScore the
        // scaled raw score, so the two can rest on different figures.
        uploadTestingDataRequest.totalScoreResult = GetLevelUtils.multipleResult(DownloadTestingDataUtils.calculateTrainScore(trainingResult.getStress(),trainingResult.getScore()));

        String[] sensorData = trainingResult.getSensorData();
        lastTrainingResult.setDeviceId(uploadTestingDataRequest.deviceId);
        lastTrainingResult.setProgramName(uploadTestingDataRequest.programName);
        lastTrainingResult.setProgramType(uploadTestingDataRequest.programType);
        // Stored in milliseconds, unlike the input, which is why the stored-result path hands its
        // times to DateUtils without multiplying.
        lastTrainingResult.setStartTime(trainingResult.getStartTime() * 1000L);
        lastTrainingResult.setEndTime(trainingResult.getEndTime() * 1000L);
        lastTrainingResult.setFinishFlag(trainingResult.getFinishFlag());
        // Parsed back from the string built above, so the stored total matches the uploaded text.
        lastTrainingResult.setTotalScore(Float.valueOf(uploadTestingDataRequest.totalScore));
        lastTrainingResult.setTotalScoreResult(Integer.valueOf(uploadTestingDataRequest.totalScoreResult));
        // Each raw figure is divided by 100 before storing, and the level helpers below are given
        // the same divided value; for example, a heart rate of 7200 is stored as 72 and graded as
        // 72.
        lastTrainingResult.setHeartRate(trainingResult.getHeartRate()/100);
        lastTrainingResult.setRelax(trainingResult.getRelax()/100);
        lastTrainingResult.setResistance(trainingResult.getResistance()/100);
        lastTrainingResult.setStability(trainingResult.getStability()/100);
        lastTrainingResult.setStress(trainingResult.getStress()/100);
        lastTrainingResult.setScore(trainingResult.getScore()/100);
        lastTrainingResult.setHrvValid(trainingResult.getHrvValid()/100);
        lastTrainingResult.setHrResult(GetLevelUtils.heartResult(trainingResult.getHeartRate()/100));
        lastTrainingResult.setRelaxResult(GetLevelUtils.relaxResult(trainingResult.getRelax()/100));
        lastTrainingResult.setResistanceResult(GetLevelUtils.resistanceResult(trainingResult.getResistance()/100));
        lastTrainingResult.setStabilityResult(GetLevelUtils.stabilityResult(trainingResult.getStability()/100));
        lastTrainingResult.setStressResult(GetLevelUtils.stressResult(trainingResult.getStress()/100));
        lastTrainingResult.setScoreResult(GetLevelUtils.trainResult(trainingResult.getScore()/100));
        lastTrainingResult.setResult(result);
        lastTrainingResult.setSensorData(sensorData);

        // The body is read from the normalized copy, so the JSON carries divided figures and their
        // levels, not the raw input.
        uploadTestingDataRequest.data = getRequestParams(lastTrainingResult);
        return uploadTestingDataRequest;
    }

    /**
     * Copies fourteen named fields and nine sensor entries into a flat JSON object. A
     * JSONException from put is printed and the partly filled object is returned.
     */
    private static JSONObject getRequestParams(TrainingResult trainingResult){
        JSONObject params = new JSONObject();
        try{
            params.put("heartRate",trainingResult.getHeartRate());
            params.put("relax",trainingResult.getRelax());
            params.put("resistance",trainingResult.getResistance());
            params.put("stability",trainingResult.getStability());
            params.put("stress",trainingResult.getStress());
            params.put("score",trainingResult.getScore());
            params.put("HR_result",trainingResult.getHrResult());
            params.put("relax_result",trainingResult.getRelaxResult());
            params.put("resistance_result",trainingResult.getResistanceResult());
            params.put("stability_result",trainingResult.getStabilityResult());
            params.put("stress_result",trainingResult.getStressResult());
            params.put("score_result",trainingResult.getScoreResult());
            params.put("hrv_valid",trainingResult.getHrvValid());
            params.put("result",trainingResult.getResult());
            // getSensorData must hold at least nine entries: a null or shorter array throws
            // NullPointerException or ArrayIndexOutOfBoundsException, which the JSONException
            // handler does not catch. A null entry leaves its key out, since JSONObject.put with
            // null removes the key.
            params.put("sensorData1",trainingResult.getSensorData()[0]);
            params.put("sensorData2",trainingResult.getSensorData()[1]);
            params.put("sensorData3",trainingResult.getSensorData()[2]);
            params.put("sensorData4",trainingResult.getSensorData()[3]);
            params.put("sensorData5",trainingResult.getSensorData()[4]);
            params.put("sensorData6",trainingResult.getSensorData()[5]);
            params.put("sensorData7",trainingResult.getSensorData()[6]);
            params.put("sensorData8",trainingResult.getSensorData()[7]);
            params.put("sensorData9",trainingResult.getSensorData()[8]);
        }catch(JSONException e){
            e.printStackTrace();
        }
        return params;
    }


    /**
     * 使用原始的测试结果 上传
     */
    public static UploadTestingDataRequest getUploadDataRequestFromExistingTrainingResult(TrainingResult trainingResult,int type) {

        // Unlike getTestRequest, this leaves lastTrainingResult untouched, and the JSON body is
        // built straight from the given object, so it is sent as stored.
        UploadTestingDataRequest uploadTestingDataRequest = new UploadTestingDataRequest();
        try {
            uploadTestingDataRequest.deviceId = Engine.getInstance().getDeviceUtils().getSerialNumber();
        } catch (EngineSensorException e) {
            e.printStackTrace();
        }
        uploadTestingDataRequest.updateTime = DateUtils.getDateToString(System.currentTimeMillis());
        uploadTestingDataRequest.moduleName = trainingResult.getProgramName();
        uploadTestingDataRequest.programName = trainingResult.getProgramName();
        uploadTestingDataRequest.programType = trainingResult.getProgramType();
        // Times are passed straight through, so they must already be milliseconds, the unit
        // DateUtils receives from System.currentTimeMillis above.
        uploadTestingDataRequest.startTime = DateUtils.getDateToString(trainingResult.getStartTime());
        uploadTestingDataRequest.endTime = DateUtils.getDateToString(trainingResult.getEndTime());
        uploadTestingDataRequest.finishFlag = String.valueOf(trainingResult.getFinishFlag());
        // A stored result holds its figures already divided by 100 (see getTestRequest).
        uploadTestingDataRequest.totalScore = String.valueOf(type!=0?MathUtils.round(trainingResult.getScore(),2):DownloadTestingDataUtils.calculateTrainScore(trainingResult.getStress()*100,trainingResult.getScore()*100));
        uploadTestingDataRequest.totalScoreResult = GetLevelUtils.multipleResult(DownloadTestingDataUtils.calculateTrainScore(trainingResult.getStress()*100,trainingResult.getScore()*100));
        uploadTestingDataRequest.data = getRequestParams(trainingResult);

        return uploadTestingDataRequest;
    }
}
