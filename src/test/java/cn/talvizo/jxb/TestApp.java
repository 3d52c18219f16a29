package cn.talvizo.jxb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.talvizo.jxb.db.DatabaseManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Test helpers: the app's context on this test's application, and running the main looper until done. */
public final class TestApp {

    /**
     * TalvizoContext and the open database outlive a test's application; they are made again on this
     * one, as at a process start.
     */
    public static TalvizoApplication fresh() throws Exception {
        ReflectionHelpers.setStaticField(TalvizoContext.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        TalvizoApplication app = (TalvizoApplication) RuntimeEnvironment.getApplication();
        TalvizoContext.init(app);
        return app;
    }

    /** Runs the main looper while other threads (network, buses, USB) answer; fails after 10 s. */
    public static void until(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
