/*
 * Runs EvaluateActivity with the sensor set up by SensorRule and a user logged in at the shared
 * ApiServer. The evaluation is fed by TestingActivityTest.beatFor3Minutes, which returns the
 * screen started at the end. The test then checks the server upload, the stored TestingResult row
 * and the text and tree of EvaluateResultActivity. A second test checks that the help menu item
 * opens HelpActivity on the first help entry.
 */
package cn.talvizo.jxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.stub.server.ApiServer;

import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaluateActivityTest {
    /**
     * Taken once for the class, so the tests can read what was uploaded.
     */
    private static ApiServer server;

    @Rule
    public SensorRule sensor = new SensorRule();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.shared();
    }

    @Test
    public void anEvaluationUnderTheStarSkyIsStoredUploadedAndRated() throws Exception {
        String userName = TestApp.logIn("evaluate");
        EvaluateActivity screen = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
        // The timer starts only after setup, so the test waits for it before sending beats.
        SensorRule.until(screen.countDownTimer::isRunning);
        // The star-sky background must come from one of the drawables whose entry name starts with
        // "sky_".
        int sky = shadowOf(screen.starSky.getBackground()).getCreatedFromResId();
        assertTrue(screen.getResources().getResourceEntryName(sky).startsWith("sky_"));

        Intent next = TestingActivityTest.beatFor3Minutes(sensor, 800, 900);
        assertEquals(EvaluateResultActivity.class.getName(), next.getComponent().getClassName());
        // The first upload recorded for this user carries the program name "评估".
        assertEquals("评估", server.uploads(userName).get(0).get("programName").getAsString());
        // The newest of the last five stored results is the one this evaluation wrote, and it is
        // marked as uploaded.
        TestingResult stored = DatabaseManager.getInstance(sensor.app).getLastTestingResult(5).get(0);
        assertTrue(stored.getIsUpload());
        // Stored as the other screens store a result, so a later re-send reads it the same way.
        assertEquals(70, new Gson().fromJson(stored.getData(), TrainingResult.class).getHeartRate());
        EvaluateResultActivity result = Robolectric.buildActivity(EvaluateResultActivity.class, next).setup().get();
        // The rating text shown for this run of beats.
        assertEquals("您的放松能力一般", result.evaluate_result.getText().toString());
        assertTrue(result.tree.isActivated());
    }

    @Test
    public void theHelpMenuOpensTheEvaluationsHelp() {
        EvaluateActivity screen = Robolectric.buildActivity(EvaluateActivity.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.help);
        // The menu click starts HelpActivity through the application, so the started intent is
        // read there and then built into a screen.
        Intent intent = shadowOf(sensor.app).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The evaluation's help is the first entry of help_txt.
        assertEquals(help.getResources().getStringArray(R.array.help_txt)[0], help.helpView.getText().toString());
        assertEquals(help.getString(R.string.help), help.toolbar.getTitle());
    }
}
