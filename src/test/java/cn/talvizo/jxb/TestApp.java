package cn.talvizo.jxb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.network.RequestManager;
import cn.talvizo.jxb.utils.Constants;
import cn.talvizo.jxb.utils.SPUtil;

import com.android.volley.RequestQueue;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** Test helpers: the app's context on this test's application, and running the main looper until done. */
public final class TestApp {

    /**
     * TalvizoContext, the open database and the shared exception dialog outlive a test's application; they are made again on this
     * one, as at a process start.
     */
    public static TalvizoApplication fresh() throws Exception {
        ReflectionHelpers.setStaticField(TalvizoContext.class, "sInstance", null);
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ExceptionDialogFragment.class, "fragment", null);
        // An earlier test's requests must not answer into this one.
        RequestManager requests = ReflectionHelpers.getStaticField(RequestManager.class, "instance");
        if (requests != null) {
            RequestQueue queue = ReflectionHelpers.getField(requests, "requestQueue");
            queue.cancelAll(request -> true);
            queue.stop();
            ReflectionHelpers.setStaticField(RequestManager.class, "instance", null);
        }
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

    /** Posts a JSON body to the server stand-in, as the app's requests do; the answer. */
    public static JSONObject post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /**
     * A new account at the server stand-in, logged in and saved as LoginActivity saves it, then read by
     * the app as at a start; its user name.
     */
    public static String logIn(String prefix) throws Exception {
        String user = prefix + System.nanoTime();
        post(Constants.HTTP_URL_REGISTER, "{username:'" + user + "',password:'pw',password_again:'pw'}");
        JSONObject data = post(Constants.HTTP_URL_LOGIN, "{username:'" + user + "',password:'pw'}").getJSONObject("data");
        TalvizoApplication app = (TalvizoApplication) RuntimeEnvironment.getApplication();
        SPUtil.setSessionId(app, data.getString("session_id"));
        SPUtil.setUserId(app, data.getString("user_id"));
        SPUtil.setUserName(app, user);
        app.init();
        return user;
    }

    /** Lets MediaPlayer.create open these raw sounds: Robolectric plays only media it is told of. */
    public static void registerMedia(int... raws) {
        String base = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/";
        for (int raw : raws) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + raw), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }
}
