package cn.talvizo.jxb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;
import android.os.SystemClock;

import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.mind.thread.ConnectWorker;
import cn.talvizo.jxb.utils.SPUtil;
import cn.talvizo.stub.device.SensorDevice;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * A logged-in app (a session saved as LoginActivity saves it, read as the app's start reads it),
 * Bluetooth on, a UartService for every bindService, and the stand-in sensor {@link #device} (serial
 * {@link #SERIAL}) switched on: an EngineActivity started then scans, connects and shakes hands with it.
 * Drive the screens with {@link #until}. After the test the sensor goes off and the engine is closed.
 */
public class SensorRule extends ExternalResource {
    public static final String SERIAL = "TZ20160001";

    public TalvizoApplication app;
    public SensorDevice device;

    @Override
    protected void before() throws Exception {
        ShadowChoreographer.setPaused(true); // frames only as the clock advances: the main screen animates forever
        app = TestApp.fresh();
        SPUtil.setSessionId(app, "session-1");
        SPUtil.setUserId(app, "1");
        SPUtil.setUserName(app, "13800000000");
        SPUtil.setName(app, "Tester");
        app.init();
        closeEngine();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
                Robolectric.setupService(UartService.class).onBind(null));
        device = new SensorDevice("Talvizo", "00:11:22:33:44:55", -50, SERIAL);
        device.powerOn();
    }

    @Override
    protected void after() {
        device.powerOff();
        closeEngine();
    }

    /** The connect worker first: a handshake still running ends before the engine closes, and each test gets a live worker. */
    private static void closeEngine() {
        ConnectWorker.getInstance().release();
        if (Engine.engine != null) {
            Engine.engine.close();
        }
    }

    /**
     * Runs the main looper as a device would, its clock going on while tasks run (the main screen
     * re-posts a task until an image loads), until done; fails after 10 s.
     */
    public static void until(Callable<Boolean> done) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!done.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                ShadowSystemClock.advanceBy(Duration.ofMillis(10));
                for (int i = 0; i < 100 && !main.getNextScheduledTaskTime().isZero()
                        && main.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
                    main.runOneTask();
                }
                Thread.sleep(1);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
