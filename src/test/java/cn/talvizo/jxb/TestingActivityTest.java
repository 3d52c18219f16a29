/*
 * Runs TestingActivity's three-minute heart test against the SensorRule sensor and the shared
 * ApiServer. Each test first logs in a fresh account and registers the test music. The start
 * helper waits for the engine to start and for a first beat to start the countdown. The run helper
 * then feeds beats through beatFor3Minutes and returns the intent of the next screen. Tests check
 * the stored and uploaded result, TestResultActivity's readings and its mode chooser, and the main
 * screen's summary. They also cover pausing while the sensor is lost, double back to quit, and the
 * dialog and pulse thread letting go once the screen is destroyed.
 */
package cn.talvizo.jxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.fivechess.animated.FiveChessActivity;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.stub.server.ApiServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {
    /**
     * The server is shared across tests, so uploads are looked up by each test's own user name.
     */
    private static ApiServer server;
    private String userName;

    @Rule
    public SensorRule sensor = new SensorRule();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.shared();
    }

    /**
     * Three minutes of beats, the series round, in batches of about 10 s with the clock going on as they
     * come; then the screen that opens next.
     */
    static Intent beatFor3Minutes(SensorRule sensor, int... series) {
        // i counts beats across all batches, so the series keeps alternating from one batch to the
        // next; sent counts milliseconds. For the series 800, 900, a batch is 6·800 + 6·900 =
        // 10200 ms, so 18 batches (183600 ms) pass 180000.
        for (int i = 0, sent = 0; sent < 180000; ) {
            int batch = 0;
            for (int j = 0; j < 12; j++, i++) {
                sensor.device.sendBeats(series[i % series.length]);
                batch += series[i % series.length];
            }
            sent += batch;
            // end is taken before the clock jumps, so the wait below covers exactly one batch.
            long end = SystemClock.uptimeMillis() + batch;
            // The clock jumps all but the last 10 ms without running tasks. until's next 10 ms
            // step then reaches end and runs the main-looper tasks that fell due during the jump.
            ShadowSystemClock.advanceBy(Duration.ofMillis(batch - 10));
            SensorRule.until(() -> SystemClock.uptimeMillis() >= end);
        }
        // Ending the test and opening the result screen happen in looper tasks after the last
        // batch, so this waits for the start.
        SensorRule.until(() -> shadowOf(sensor.app).peekNextStartedActivity() != null);
        return shadowOf(sensor.app).getNextStartedActivity();
    }

    @Before
    public void setUp() throws Exception {
        userName = TestApp.logIn("test");
        TestApp.registerMedia(R.raw.test_music);
    }

    /** The test screen with the engine started on the connected sensor and the countdown started by a first beat. */
    private TestingActivity start(int firstBeat) {
        TestingActivity screen = Robolectric.buildActivity(TestingActivity.class).setup().get();
        // SensorRule's sensor connects and shakes hands only after the screen starts, so beats
        // sent earlier would not reach the engine.
        SensorRule.until(() -> Engine.getInstance().getState() == Engine.ENGINE_PLAY_STATE_STARTED);
        sensor.device.sendBeats(firstBeat);
        // The countdown starts only on a beat, so the test waits until the first beat has arrived.
        SensorRule.until(screen.countDownTimer::isRunning);
        return screen;
    }

    private Intent run(int... series) {
        TestingActivity screen = start(series[0]);
        Intent next = beatFor3Minutes(sensor, series);
        // The test screen must close itself once it opens its successor.
        assertTrue(screen.isFinishing());
        return next;
    }

    private Intent choose(TestResultActivity result, String mode) {
        // Each call opens the chooser again, and getNextStartedActivity consumes the intent, so
        // successive calls each read their own.
        result.beginTrain.performClick();
        SensorRule.until(() -> result.fragment.getDialog() != null && result.fragment.getDialog().isShowing());
        ArrayList<View> buttons = new ArrayList<>();
        // The chooser's buttons are found by their visible label, so the mode argument must match
        // the text exactly.
        result.fragment.getView().findViewsWithText(buttons, mode, View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        return shadowOf(sensor.app).getNextStartedActivity();
    }

    @Test
    public void aCalmTestIsStoredUploadedAndShownThenTheModeChooserOpensTheTrainings() throws Exception {
        Intent intent = run(800, 900);
        assertEquals(TestResultActivity.class.getName(), intent.getComponent().getClassName());
        // The test is checked three ways: saved locally, marked uploaded, and received by the
        // server under this user's name.
        TestingResult stored = DatabaseManager.getInstance(sensor.app).getLastTestingResult(0).get(0);
        assertTrue(stored.getIsUpload());
        assertEquals("状态检测", server.uploads(userName).get(0).get("programName").getAsString());

        TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, intent).setup().get();
        // 850 ms is the mean of the alternating 800 and 900 ms intervals.
        assertEquals("70", result.heartScore.getText().toString());  // 60000 / 850 ms
        assertEquals("低", result.stressLevel.getText().toString());
        assertEquals(result.getColor(R.color.result_color_good), result.heartLevel.getCurrentTextColor());
        assertEquals(result.getString(R.string.testing_accuracy) + result.getString(R.string.accuracy_high),
                result.accuracyTv.getText().toString());
        assertEquals(result.getResources().getStringArray(R.array.suggest_txt)[0], result.suggestion.getText().toString());

        assertEquals(YogaActivity.class.getName(), choose(result, "心灵瑜伽").getComponent().getClassName());
        assertEquals(3, choose(result, "精力再生").getIntExtra("from", -1));
        assertEquals(FiveChessActivity.class.getName(), choose(result, "五子棋").getComponent().getClassName());
        Intent sleep = choose(result, "深度睡眠");
        assertEquals(MusicPlayActivity.class.getName(), sleep.getComponent().getClassName());
        assertEquals(4, sleep.getIntExtra("from", -1));

        // A fresh main screen reads the stored test, so it must show the same fatigue as the
        // result screen and a low stress.
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        SensorRule.until(() -> main.hasData.getVisibility() == View.VISIBLE);
        assertEquals(result.tiredLevel.getText().toString(), main.fatigueIndex.getText().toString());
        assertEquals("低", main.pressIndex.getText().toString());
    }

    @Test
    public void aFastHeartGivesAHighStress() {
        // 60000 / 500 ms gives the asserted rate of 120.
        TestResultActivity result = Robolectric.buildActivity(TestResultActivity.class, run(500)).setup().get();
        assertEquals("120", result.heartScore.getText().toString());
        assertEquals("很高", result.stressLevel.getText().toString());
        assertEquals(android.graphics.Color.RED, result.stressLevel.getCurrentTextColor());
    }

    @Test
    public void aLostSensorPausesTheTestUntilItsBeatsAreBackAndBackTwiceLeaves() throws Exception {
        TestingActivity screen = start(800);
        assertTrue(screen.mediaPlayer.isPlaying());
        // Four even 800 ms beats and then one 2000 ms beat bring up the HRV warning. The rate
        // shown stays at 60000 / 800 = 75.
        sensor.device.sendBeats(800, 800, 800, 800, 2000);
        SensorRule.until(() -> screen.testWarning.getVisibility() == View.VISIBLE);
        assertEquals(screen.getString(R.string.hrv_exception), screen.testWarning.getText().toString());
        assertEquals(String.format(screen.getString(R.string.heart_rate), 75), screen.heartRateTxt.getText().toString());
        SensorRule.until(() -> screen.combine.contains(screen.piece[3]));  // a pulse on the line

        Thread.sleep(50);  // the screen shows a repeated code at most once each 50 ms
        sensor.device.powerOff();
        SensorRule.until(() -> screen.heartRateTxt.getText().toString().equals("-----"));  // error -19
        assertTrue(screen.fragment.getDialog().isShowing());
        assertTrue(screen.countDownTimer.isPaused());
        String left = screen.countDown.getText().toString();
        // Three seconds of simulated time pass while paused, and the remaining time must not
        // change.
        long later = SystemClock.uptimeMillis() + 3000;
        SensorRule.until(() -> SystemClock.uptimeMillis() >= later);
        assertEquals(left, screen.countDown.getText().toString());

        sensor.device.powerOn();
        SensorRule.until(() -> sensor.device.getWrites().size() == 2);  // shaken hands again
        sensor.device.sendBeats(800);
        // A beat after the reconnect closes the dialog and resumes the countdown, which then has
        // to move on.
        SensorRule.until(() -> !screen.fragment.isAdded() && screen.countDownTimer.isRunning());
        SensorRule.until(() -> !screen.countDown.getText().toString().equals(left));

        // The first back press only warns with a toast; the second one finishes.
        screen.onBackPressed();
        assertEquals(screen.getString(R.string.press_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theExceptionDialogLetsGoOfAClosedScreen() {
        ActivityController<TestingActivity> screen = Robolectric.buildActivity(TestingActivity.class).setup();
        SensorRule.until(() -> Engine.getInstance().getState() == Engine.ENGINE_PLAY_STATE_STARTED);
        sensor.device.powerOff();
        // Turning the sensor off mid-test is what adds the exception dialog.
        SensorRule.until(() -> screen.get().fragment.isAdded());
        screen.pause().stop().destroy();
        // newInstance hands back the shared dialog, which must no longer hold the destroyed
        // screen.
        assertNull(ExceptionDialogFragment.newInstance().activity);
    }

    @Test
    public void thePulseLineThreadEndsWithTheScreen() throws Exception {
        // The whole lifecycle runs with no beats at all. The join gives the pulse-line thread up
        // to 1 s to stop.
        TestingActivity screen = Robolectric.buildActivity(TestingActivity.class).setup().pause().stop().destroy().get();
        screen.addBitmapThread.join(1000);
        assertFalse(screen.addBitmapThread.isAlive());
    }
}
