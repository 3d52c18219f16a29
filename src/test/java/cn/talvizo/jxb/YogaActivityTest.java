package cn.talvizo.jxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.utils.FileUtils;
import cn.talvizo.jxb.view.SpringProgressView;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

/** J12 yoga with the stand-in sensor to its report, and J15 the report with and without stress. */
@RunWith(RobolectricTestRunner.class)
public class YogaActivityTest {
    @Rule
    public SensorRule sensor = new SensorRule();
    private static ApiServer server;
    private String userName;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.shared();
    }

    /** The yoga sounds (MediaPlayer.create plays only registered media) and an account with a session. */
    @Before
    public void setUp() throws Exception {
        TestApp.registerMedia(R.raw.yoga_bg, R.raw.yoga_inc);
        File root = new File(Environment.getExternalStorageDirectory(), "talvizo/psy/ms"); // as the first run
        FileUtils.copyAssets(sensor.app, new File(root, "mind").getPath(), "mind.pk");
        TalvizoContext.getInstance().setResourceRootPath(root.getPath());
        ReflectionHelpers.setStaticField(Engine.class, "dataPath", null);
        userName = TestApp.logIn("yoga");
    }

    /** The yoga screen, laid out before it gets the window's focus (as on a device), with the engine started. */
    private YogaActivity start() {
        ActivityController<YogaActivity> controller = Robolectric.buildActivity(YogaActivity.class)
                .create().start().postCreate(null).resume().postResume().visible();
        YogaActivity yoga = controller.get();
        SensorRule.until(() -> yoga.ball.getWidth() > 0);
        controller.windowFocusChanged(true);
        SensorRule.until(() -> Engine.getInstance().getState() == Engine.ENGINE_PLAY_STATE_STARTED);
        return yoga;
    }

    /** One beat from the sensor, the clock moving on by its interval (the last 100 ms in steps, as the screen draws). */
    private void beat(int ms) {
        sensor.device.sendBeats(ms);
        long next = SystemClock.uptimeMillis() + ms;
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms - 100));
        SensorRule.until(() -> SystemClock.uptimeMillis() >= next);
    }

    private Intent report(YogaActivity yoga) {
        SensorRule.until(() -> shadowOf(sensor.app).peekNextStartedActivity() != null);
        assertTrue(yoga.isFinishing());
        assertEquals(1, server.uploads(userName).size());
        assertTrue(DatabaseManager.getInstance(sensor.app).getLastTestingResult(1).get(0).getIsUpload());
        return shadowOf(sensor.app).getNextStartedActivity();
    }

    @Test
    public void calmBeatsShrinkTheBallAwayAndTheReportShowsTheSession() {
        YogaActivity yoga = start();
        // 760 / 840 ms: heart rate 75, beat-to-beat changes of 80 ms read as fully relaxed, so the
        // ball loses its diameter in 30 s; a quick end scores high.
        for (int i = 0; yoga.ball.getVisibility() == View.VISIBLE; i++) {
            assertTrue("the ball is still there", i < 60);
            beat(i % 2 == 0 ? 760 : 840);
            if (i == 10) {
                assertEquals("100", yoga.score.getText().toString());
                assertEquals("75", yoga.heartText.getText().toString());
                assertTrue(yoga.ball.getWidth() < yoga.ballDiameter);
            }
        }
        Intent intent = report(yoga);
        TrainReportActivity screen = Robolectric.buildActivity(TrainReportActivity.class, intent).setup().get();
        assertEquals("100", screen.scoreTxt.getText().toString());
        assertEquals(sensor.app.getResources().getStringArray(R.array.train_suggest_txt)[3],
                screen.suggestion.getText().toString());
        assertEquals("75", screen.heartScore.getText().toString());
        assertEquals("正常", screen.heartLevel.getText().toString());
        assertEquals(View.VISIBLE, screen.stressLayout.getVisibility());
        // Stress 12 for a relaxed beat at 75, 82 for the first one (not yet relaxed): a mean of 13.
        assertEquals("13", screen.stressScore.getText().toString());
        assertEquals("低", screen.stressLevel.getText().toString());
    }

    @Test
    public void aShrinkStepLargerThanTheBallLeftEndsTheSession() {
        YogaActivity yoga = start();
        for (int i = 0; i < 4; i++) {
            beat(i % 2 == 0 ? 760 : 840);
        }
        assertEquals("100", yoga.score.getText().toString());
        // A ball twice as wide (a denser screen) loses 4 px a beat; with 3 px left the step passes
        // zero, and -1 must not be read as MATCH_PARENT.
        yoga.ballDiameter = 160;
        yoga.ball.getLayoutParams().width = 3;
        yoga.ball.requestLayout();
        for (int i = 0; yoga.ball.getVisibility() == View.VISIBLE; i++) {
            assertTrue("the ball is still there", i < 4);
            beat(i % 2 == 0 ? 760 : 840);
        }
        assertEquals(Engine.ENGINE_PLAY_STATE_STOPPED, Engine.getInstance().getState());
    }

    @Test
    public void tenseBeatsRunToTheTimerForALowScore() {
        YogaActivity yoga = start();
        for (int i = 0; i < 40; i++) { // 32 s of even beats: no variability, nothing relaxed
            beat(800);
        }
        assertEquals("25", yoga.score.getText().toString());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(330));
        // Only the time part is lost at the full length: (0 + 40 + 0) * 100 / 130.
        assertEquals(30, report(yoga).getIntExtra("result", -1));
        assertEquals(View.VISIBLE, yoga.ball.getVisibility());
    }

    @Test
    public void aMusicReportLeavesOutTheStress() {
        Intent intent = new Intent(sensor.app, TrainReportActivity.class).putExtra("result", 60)
                .putExtra("stress", 40).putExtra("heart_rate", 110).putExtra("show_stress", false).putExtra("from", 3);
        TrainReportActivity screen = Robolectric.buildActivity(TrainReportActivity.class, intent).setup().get();
        assertEquals(View.GONE, screen.stressLayout.getVisibility());
        assertEquals(sensor.app.getResources().getStringArray(R.array.regulation_suggest_txt)[1],
                screen.suggestion.getText().toString());
        assertEquals("高", screen.heartLevel.getText().toString());
        assertEquals(Color.RED, screen.heartLevel.getCurrentTextColor());
    }

    @Test
    public void theProgressBarsGradientHasOnlyItsLatestColour() {
        SpringProgressView once = new SpringProgressView(sensor.app);
        once.setCurrentCount(60, 80);
        SpringProgressView twice = new SpringProgressView(sensor.app);
        twice.setCurrentCount(20, 20);
        twice.setCurrentCount(60, 80);
        assertEquals(ReflectionHelpers.getField(once, "colorList").toString(), ReflectionHelpers.getField(twice, "colorList").toString());
    }
}
