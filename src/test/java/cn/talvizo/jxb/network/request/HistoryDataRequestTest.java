/*
 * Checks HistoryDataRequest.parseJsonData in both of its layouts. With true (cloud), figures are
 * read from a nested "data" object, times are "yyyy-MM-dd HH:mm:ss" text, and sensor data comes
 * from numbered fields. With false (local), figures are top-level, times are milliseconds, and
 * sensor data is an array. A cloud record with no "data" object throws JSONException.
 */
package cn.talvizo.jxb.network.request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.talvizo.jxb.mind.engine.TrainingResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;

@RunWith(RobolectricTestRunner.class)
public class HistoryDataRequestTest {

    @Test
    public void cloudLayoutReadsNestedFiguresTextTimesAndNumberedSensorData() throws Exception {
        // The stress is given as text and the heart rate as a number; both must parse to ints. The
        // sensorData array is present but empty, so the result must come from sensorData1 to
        // sensorData9.
        JSONObject record = new JSONObject("{programName:'状态检测',startTime:'2026-01-02 10:00:00',"
                + "endTime:'2026-01-02 10:03:00',data:{stress:'4200',heartRate:7100,hrv_valid:90,"
                + "sensorData:[],sensorData1:'a',sensorData9:'i'}}");
        TrainingResult result = HistoryDataRequest.parseJsonData(record, true);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Parsed with the same pattern in the default time zone, so the two millisecond values
        // match.
        assertEquals(format.parse("2026-01-02 10:00:00").getTime(), result.getStartTime());
        // 10:03:00 minus 10:00:00 is 3 minutes, which is 180000 ms.
        assertEquals(180000, result.getEndTime() - result.getStartTime());
        assertEquals(4200, result.getStress());
        assertEquals(7100, result.getHeartRate());
        assertEquals(90, result.getHrvValid());
        assertEquals("a", result.getSensorData()[0]);
        // sensorData2 is absent, so its slot holds an empty string rather than null.
        assertEquals("", result.getSensorData()[1]);
        // Field sensorDataN lands at index N-1, so sensorData9 lands at index 8.
        assertEquals("i", result.getSensorData()[8]);
    }

    @Test
    public void localLayoutReadsTopLevelFiguresMillisAndASensorArray() throws Exception {
        JSONObject record = new JSONObject("{programName:'心灵瑜伽',startTime:1000,endTime:61000,hrvValid:80,"
                + "score:6500,sensorData:[1,2,3,4,5,6,7,8,9,10]}");
        TrainingResult result = HistoryDataRequest.parseJsonData(record, false);
        assertEquals(61000, result.getEndTime());
        assertEquals(80, result.getHrvValid());
        assertEquals(6500, result.getScore());
        // Ten numbers are given but only the first nine are kept, each turned into its decimal
        // text.
        assertArrayEquals(new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9"}, result.getSensorData());

        TrainingResult withoutSensorData = HistoryDataRequest.parseJsonData(new JSONObject("{startTime:1,endTime:2}"), false);
        // Without a sensorData key the array is left null, not empty.
        assertNull(withoutSensorData.getSensorData());
    }

    @Test(expected = org.json.JSONException.class)
    public void cloudRecordWithoutDataIsRejected() throws Exception {
        HistoryDataRequest.parseJsonData(new JSONObject("{startTime:'2026-01-02 10:00:00'}"), true);
    }
}
