/*
 * Turns lists of TrainingResult into per-day groups, per-day average scores and HistoryDataDetail
 * rows, parses one JSON training record, and sorts day keys. listToScoreMap groups with listToMap
 * and averages each group with calculateAverageScore. getHistoryDataList scores each row with
 * calculateTrainScore, and timeSort orders keys of the MM-dd form that listToMap produces. The
 * class keeps no state.
 */
package cn.talvizo.jxb.utils;

import cn.talvizo.jxb.bean.HistoryDataDetail;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.network.request.HistoryDataRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadTestingDataUtils {


    /**
     * 按日期(MM-dd)把训练结果分组
     *
     * @param testingResultList
     * @return
     */
    public static Map<String, List<TrainingResult>> listToMap(List<TrainingResult> testingResultList) {
        // This is a HashMap, so its key order is unspecified; sort the keys with timeSort to get
        // date order.
        Map<String, List<TrainingResult>> data = new HashMap<String, List<TrainingResult>>();

        for (TrainingResult testingResult : testingResultList) {
            // Takes characters 5 to 9 of the formatted start time, which are MM-dd when the string
            // begins yyyy-MM-dd. The year is dropped, so the same day in different years falls
            // into one group, and a string shorter than 10 characters throws.
            String time = DateUtils.dateToString(new Date(testingResult.getStartTime())).substring(5, 10);
            // Results keep their input order inside each day's list.
            if (data.containsKey(time)) {
                data.get(time).add(testingResult);
            } else {
                List<TrainingResult> dayResults = new ArrayList<TrainingResult>();
                dayResults.add(testingResult);
                data.put(time, dayResults);
            }
        }

        return data;
    }


    /**
     * 按日期计算平均分
     *
     * @param testingResultList
     * @return
     */
    public static Map<String, Float> listToScoreMap(List<TrainingResult> testingResultList) {
        Map<String, Float> data = new HashMap<String, Float>();
        Map<String, List<TrainingResult>> testingMap = listToMap(testingResultList);

        for (String key : testingMap.keySet()) {
            data.put(key, calculateAverageScore(testingMap.get(key)));
        }

        return data;
    }

    /**
     * 计算放松或者压力测试的平均分
     *
     * @param trainingResults
     * @return
     */
    public static float calculateAverageScore(List<TrainingResult> trainingResults) {
        float average = 0f;
        for (TrainingResult trainingResult : trainingResults) {
            // For the 状态检测 program the stress value is averaged instead of the score; a null
            // program name throws NullPointerException here.
            if (trainingResult.getProgramName().equals("状态检测")) {
                average += trainingResult.getStress();
            } else {
                average += trainingResult.getScore();
            }
        }

        // This is float division, so an empty list gives 0/0, which is NaN rather than an
        // exception; groups from listToMap always hold at least one result.
        return average / trainingResults.size();
    }

    /**
     * 解析json类型的训练数据。
     *
     * @param jsonData
     * @return
     * @throws JSONException
     */
    public static TrainingResult getTrainingResult(String jsonData) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonData);

        return HistoryDataRequest.parseJsonData(jsonObject, false);
    }


    public static float calculateTrainScore(int stress, int tired) {
        int base = 30;
        double offset = 2.5;
        // stress / 100 is integer division, while tired / 100f below is not. Example: stress 4500
        // and tired 2000 give a span of |45 - 30| = 15, a stressScore of (100 - 37.5) * 0.7 =
        // 43.75 and a tiredScore of (100 - 20) * 0.3 = 24, for a result of 67.75. The span is
        // capped at 40, so stressScore reaches 0 once stress/100 is 70 or more. The highest total,
        // 100, comes at stress/100 = 30 with tired 0.
        float raw = Math.abs(stress / 100 - base);
        float stressScoreSpan = Math.min(40f, raw);
        double stressFactor = 0.7;
        double tireFactor = 0.3;
        double stressScore = (100.0 - stressScoreSpan * offset) * stressFactor;
        double tiredScore = (100.0 - (tired / 100f)) * tireFactor;
        return (float) (stressScore + tiredScore);
    }

    /**
     * 转成HistoryDataDetail列表
     *
     * @param trainingResults
     * @return
     */
    public static List<HistoryDataDetail> getHistoryDataList(List<TrainingResult> trainingResults) {
        List<HistoryDataDetail> historyDataDetailList = new ArrayList<HistoryDataDetail>();
        for(TrainingResult trainingResult:trainingResults){
            HistoryDataDetail historyDataDetail = new HistoryDataDetail(DateUtils.dateToString(new Date(trainingResult.getStartTime())),
                    DateUtils.timeLength((trainingResult.getEndTime() - trainingResult.getStartTime()) / 1000L),
                    (int) calculateTrainScore(trainingResult.getStress(), trainingResult.getScore()));
            historyDataDetail.heartRate = trainingResult.getHeartRate();
            historyDataDetail.resistance = trainingResult.getResistance();
            historyDataDetail.tired = trainingResult.getScore();
            historyDataDetail.stress = trainingResult.getStress();
            historyDataDetail.hrvValidation = trainingResult.getHrvValid();
            historyDataDetailList.add(historyDataDetail);
        }
        return historyDataDetailList;
    }

    /***
     * 日期排序
     *
     */

    public static void timeSort(List<String> timeList) {

        // Compares MM-dd strings as numbers with the dashes removed, e.g. 03-07 becomes 307 and
        // 12-01 becomes 1201, so only month and day count. A key with any other non-digit
        // character throws NumberFormatException.
        Comparator comp = new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                int i = 0;
                String p1 = (String) o1;
                String p2 = (String) o2;
                //按日期从小到大排序
                if (Integer.parseInt(p1.replace("-", "")) < Integer.parseInt(p2.replace("-", ""))) {
                    i = -1;
                } else if (Integer.parseInt(p1.replace("-", "")) == Integer.parseInt(p2.replace("-", ""))) {
                    i = 0;
                } else {
                    if (Integer.parseInt(p1.replace("-", "")) > Integer.parseInt(p2.replace("-", ""))) {
                        i = 1;
                    }
                }
                return i;
            }
        };

        // Sorts the caller's list in place.
        Collections.sort(timeList, comp);

    }

}
