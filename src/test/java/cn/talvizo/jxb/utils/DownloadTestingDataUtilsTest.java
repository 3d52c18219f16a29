/*
 * Checks DownloadTestingDataUtils. listToScoreMap groups results by "MM-dd" day and averages each
 * day's values. calculateTrainScore combines a stress figure and a tiredness figure. timeSort
 * orders "MM-dd" keys in place.
 */
package cn.talvizo.jxb.utils;

import static org.junit.Assert.assertEquals;

import cn.talvizo.jxb.mind.engine.TrainingResult;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DownloadTestingDataUtilsTest {

    /**
     * The start time is parsed as "yyyy-MM-dd HH:mm" in the default zone. Only the program name,
     * start, stress and score are set.
     */
    private static TrainingResult result(String program, String start, int stress, int score) throws Exception {
        TrainingResult result = new TrainingResult();
        result.setProgramName(program);
        result.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start).getTime());
        result.setStress(stress);
        result.setScore(score);
        return result;
    }

    @Test
    public void resultsAreGroupedByDayAndAveragedOnStressForTestsAndScoreForTrainings() throws Exception {
        Map<String, Float> averages = DownloadTestingDataUtils.listToScoreMap(Arrays.asList(
                result("状态检测", "2026-03-04 08:00", 40, 99),
                result("状态检测", "2026-03-04 21:30", 60, 1),
                result("心灵瑜伽", "2026-03-05 09:00", 10, 70)));
        // Three results on two days give two keys; results hours apart on the same date share one
        // key.
        assertEquals(2, averages.size());
        // The two 03-04 results, with stresses 40 and 60, average to 50.
        assertEquals(50f, averages.get("03-04"), 0.001f);
        // The single 03-05 result counts by its score, 70, not its stress of 10.
        assertEquals(70f, averages.get("03-05"), 0.001f);
    }

    @Test
    public void trainScoreWeighsStressDistanceFromThirtyAndTiredness() {
        // A stress of 3000 with no tiredness gives the full 100.
        assertEquals(100f, DownloadTestingDataUtils.calculateTrainScore(3000, 0), 0.001f);
        // This works out to 52.5 + 15 = 67.5.
        assertEquals(70f * 0.75f + 30f * 0.5f, DownloadTestingDataUtils.calculateTrainScore(4000, 5000), 0.001f);
        // The stress part bottoms out 40 points away from 30.
        assertEquals(DownloadTestingDataUtils.calculateTrainScore(9000, 0),
                DownloadTestingDataUtils.calculateTrainScore(7000, 0), 0.001f);
    }

    @Test
    public void daysSortByMonthThenDay() {
        List<String> days = Arrays.asList("12-01", "03-15", "03-02");
        // Both plain text order and month-then-day order put "12-01" last. The day comparison
        // within March puts "03-02" before "03-15".
        DownloadTestingDataUtils.timeSort(days);
        assertEquals(Arrays.asList("03-02", "03-15", "12-01"), days);
    }
}
