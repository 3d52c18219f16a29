/*
 * Checks what NoDeviceActivity does with its "target" and "skip" extras. With the sensor off and
 * skip set, it counts down and opens the music screen. With skip unset, it waits for the
 * SensorRule sensor to connect and then opens the target screen. The start helper builds the
 * screen with both extras, and the next helper runs the main looper until some activity is
 * started.
 */
package cn.talvizo.jxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoDeviceActivityTest {
    @Rule
    public SensorRule sensor = new SensorRule();

    /**
     * Builds the screen through setup(), so it is created, started and resumed before the test
     * drives it.
     */
    private NoDeviceActivity start(int target, boolean skip) {
        Intent intent = new Intent(sensor.app, NoDeviceActivity.class).putExtra("target", target).putExtra("skip", skip);
        return Robolectric.buildActivity(NoDeviceActivity.class, intent).setup().get();
    }

    private Intent next(Activity from) {
        // The screen leaves only through tasks on the main looper, so SensorRule.until must run
        // them.
        SensorRule.until(() -> shadowOf(sensor.app).peekNextStartedActivity() != null);
        assertTrue(from.isFinishing());
        return shadowOf(sensor.app).getNextStartedActivity();
    }

    @Test
    public void skipCountsDownToMusic() {
        // SensorRule switched the sensor on, so turning it off here leaves the skip countdown as
        // the only way out.
        sensor.device.powerOff();
        long start = SystemClock.uptimeMillis();
        NoDeviceActivity screen = start(NewMainActivity.BRAIN_RELAX, true);
        SensorRule.until(() -> screen.skipTxt.getText().toString().equals("3S 跳转"));
        Intent music = next(screen);
        // Simulated time moves only in until's 10 ms steps, so this proves the screen held for at
        // least 7 s.
        assertTrue(SystemClock.uptimeMillis() - start >= 7000);
        assertEquals(MusicPlayActivity.class.getName(), music.getComponent().getClassName());
        assertEquals(NewMainActivity.BRAIN_RELAX, music.getIntExtra("from", -1));
    }

    @Test
    public void aDeviceThatConnectsOpensTheTarget() {
        NoDeviceActivity screen = start(NewMainActivity.YOGA, false);
        // Without skip, the countdown text is never shown.
        assertEquals(View.GONE, screen.skipTxt.getVisibility());
        assertEquals(YogaActivity.class.getName(), next(screen).getComponent().getClassName());
        assertEquals(SensorRule.SERIAL, TalvizoContext.getInstance().getDeviceId());
    }
}
