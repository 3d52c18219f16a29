/*
 * Robolectric tests of the main screen against the stub sensor from SensorRule: the connection
 * handshake, the battery icon, where each button leads, the drawer's about screen, losing and
 * finding the sensor, choosing among devices, and the no-device screen. Helpers start the
 * activity, tap a view and return the next activity started from the application, and read the
 * toolbar's battery icon resource.
 */
package cn.talvizo.jxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;

import cn.talvizo.stub.device.SensorDevice;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewMainActivityTest {
    @Rule
    public SensorRule sensor = new SensorRule();

    private NewMainActivity start() {
        return Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    /**
     * Started activities are read from the application's shadow, where the screen's starts are
     * recorded.
     */
    private Intent clicked(View view) {
        view.performClick();
        return shadowOf(sensor.app).getNextStartedActivity();
    }

    private int batteryIcon(NewMainActivity main) {
        // The battery is the toolbar menu's first item; the icon is compared by the resource it
        // was made from.
        return shadowOf(main.toolbar.getMenu().getItem(0).getIcon()).getCreatedFromResId();
    }

    @Test
    public void connectsToTheSensorShowsItsBatteryAndOpensTheButtonsTargets() {
        final NewMainActivity main = start();
        // The connect button goes invisible once the sensor is connected.
        SensorRule.until(() -> main.connectBt.getVisibility() == View.INVISIBLE);
        // The first bytes sent to the sensor are the serial request; its reply becomes the
        // context's device id.
        assertEquals("SN?\n", new String(sensor.device.getWrites().get(0)));
        assertEquals(SensorRule.SERIAL, TalvizoContext.getInstance().getDeviceId());
        assertEquals(View.VISIBLE, main.noData.getVisibility());
        sensor.device.sendBattery(47);
        // A battery report of 47 shows as battery5; the icon changes on a later turn, so it is
        // polled.
        SensorRule.until(() -> batteryIcon(main) == R.drawable.battery5);

        assertEquals(TestingActivity.class.getName(), clicked(main.lastScore).getComponent().getClassName());
        assertEquals(YogaActivity.class.getName(), clicked(main.quickRelax).getComponent().getClassName());
        Intent relax = clicked(main.brainRelax);
        assertEquals(MusicPlayActivity.class.getName(), relax.getComponent().getClassName());
        // The brain relax button opens the music screen with "from" set to BRAIN_RELAX.
        assertEquals(NewMainActivity.BRAIN_RELAX, relax.getIntExtra("from", -1));
        assertEquals(NewHistoryDataActivity.class.getName(), clicked(main.historyData).getComponent().getClassName());
        main.video.performClick();
        assertEquals("即将上线，敬请期待!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDrawerOpensAboutWithTheSensorsSerialAndVersions() {
        final NewMainActivity main = start();
        SensorRule.until(() -> main.connectBt.getVisibility() == View.INVISIBLE);
        SensorRule.until(() -> main.toolbar.getNavigationIcon() != null);  // the head photo (or its stand-in)
        // The toolbar's ImageButton child is its navigation button, which shows the head photo.
        for (int i = 0; i < main.toolbar.getChildCount(); i++) {
            if (main.toolbar.getChildAt(i) instanceof ImageButton) {
                main.toolbar.getChildAt(i).performClick();  // the head photo opens the drawer
            }
        }
        SensorRule.until(() -> {
            main.drawer.computeScroll();  // what a drawing pass calls; Robolectric draws none
            return main.drawer.isDrawerOpen(GravityCompat.START);
        });
        Intent about = clicked(main.aboutUs);
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        assertEquals(SensorRule.SERIAL, aboutUs.serialId.getText().toString());
        // The about screen shows the sensor's serial and its two version strings.
        assertEquals("V 1.0.0.0", aboutUs.hardwareSoftVersion.getText().toString());
        assertEquals("1.0", aboutUs.hardwareVersion.getText().toString());
    }

    @Test
    public void aDisconnectShowsThePromptAndScansAgainUntilTheSensorIsBack() {
        final NewMainActivity main = start();
        SensorRule.until(() -> main.connectBt.getVisibility() == View.INVISIBLE);
        sensor.device.sendBattery(90);
        // 90 shows as battery9.
        SensorRule.until(() -> batteryIcon(main) == R.drawable.battery9);
        sensor.device.powerOff();
        // Powering the sensor off switches to the no-battery icon, shows the connect button and
        // restarts the search.
        SensorRule.until(() -> batteryIcon(main) == R.drawable.battery_no);
        assertEquals(View.VISIBLE, main.connectBt.getVisibility());
        assertEquals(main.getString(R.string.bt_device_searching), main.btTipsTxt.getText().toString());
        sensor.device.powerOn();
        SensorRule.until(() -> main.connectBt.getVisibility() == View.INVISIBLE);
        // After reconnecting, a second serial request has been sent.
        assertEquals(2, sensor.device.getWrites().size());  // a new handshake
    }

    @Test
    public void anotherDeviceIsOfferedAndTheStrongestOneConnects() {
        // The stored address matches neither device, so the screen offers what it finds in a
        // dialog.
        TalvizoContext.getInstance().setDeviceAddress("00:11:22:33:44:99");
        // The extra device has a signal of −80, weaker than the rule's sensor, which is the one
        // expected to connect.
        SensorDevice weak = new SensorDevice("Talvizo", "00:11:22:33:44:66", -80, "TZ20160002");
        weak.powerOn();
        final NewMainActivity main = start();
        SensorRule.until(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.bt_device_searching), main.btTipsTxt.getText().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SensorRule.until(() -> main.connectBt.getVisibility() == View.INVISIBLE);
        assertTrue(sensor.device.isConnected());
        assertFalse(weak.isConnected());
        // The extra device is switched off again before the test ends.
        weak.powerOff();
    }

    @Test
    public void withoutADeviceTheButtonsOpenTheNoDeviceScreen() {
        sensor.device.powerOff();
        final NewMainActivity main = start();
        // The not-found text appears only after a search has finished without a device.
        SensorRule.until(() -> main.btTipsTxt.getText().toString().equals(main.getString(R.string.bt_device_not_found)));
        Intent test = clicked(main.lastScore);
        assertEquals(NoDeviceActivity.class.getName(), test.getComponent().getClassName());
        // From the test button, the no-device screen gets the TESTING target and no skip.
        assertEquals(NewMainActivity.TESTING, test.getIntExtra("target", -1));
        assertFalse(test.getBooleanExtra("skip", true));
        Intent relax = clicked(main.brainRelax);
        assertEquals(NoDeviceActivity.class.getName(), relax.getComponent().getClassName());
        // From the brain relax button, the no-device screen gets skip set to true.
        assertTrue(relax.getBooleanExtra("skip", false));
        main.connectBt.performClick();
        // Tapping connect starts a new search at once.
        assertEquals(main.getString(R.string.bt_device_searching), main.btTipsTxt.getText().toString());
    }

    @Test
    public void aTileTappedBeforeTheServiceIsBoundOpensTheNoDeviceScreen() {
        // Binding to UartService fails, so the service is never bound when the tile is tapped.
        shadowOf(sensor.app).declareComponentUnbindable(new ComponentName(sensor.app, UartService.class));
        NewMainActivity main = start();
        assertEquals(NoDeviceActivity.class.getName(), clicked(main.lastScore).getComponent().getClassName());
    }
}
