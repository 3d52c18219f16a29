package cn.talvizo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import cn.talvizo.jxb.utils.Constants;
import cn.talvizo.jxb.utils.SPUtil;
import cn.talvizo.stub.device.SensorDevice;

import cn.talvizo.stub.server.ApiServer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Scanner;

/**
 * The app's start. Robolectric plays the Android host: it reads the MAIN/LAUNCHER activity from the
 * manifest and starts it, then starts each activity the app asks for, as Android would. It saves a PNG
 * of every screen it reaches under target/start/ and prints the activity reached. A first run and a
 * later run follow each other, the later one keeping what the first stored. As the user, it swipes the
 * guide pages, taps the last one and grants the permissions asked for. A third run has a saved session (of
 * an account logged in at the server stand-in), as the login stores it, and the stand-in sensor switched on:
 * once connected it reports its battery and a beat every 800 ms; the user waits for the main screen to
 * connect, then opens About from the drawer.
 *
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File shots = new File("target/start");
    private int shot;
    private Application app;
    private SensorDevice sensor;

    /** The app's API server, started before anything reads its address, serving the music programs' packs. */
    @BeforeClass
    public static void server() throws Exception {
        ApiServer server = ApiServer.shared();
        for (String pack : new String[]{"bj.pk", "sleep_m.pk", "sleep_v.pk", "study_m.pk", "study_v.pk"}) {
            server.placeFile(pack, Files.readAllBytes(Paths.get(StartApp.class.getResource("/packs/" + pack).toURI())));
        }
    }

    @Test
    public void start() throws Exception {
        shots.mkdirs();
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // frames come with the clock, as a display's do
        startServices();
        run("first run");
        run("later run");
        JSONObject user = logIn("13800000000");
        SPUtil.setSessionId(app, user.getString("session_id"));
        SPUtil.setUserId(app, user.getString("user_id"));
        SPUtil.setUserName(app, "13800000000");
        SPUtil.setName(app, "Tester");
        app.onCreate(); // a new process: the application reads what is stored
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        sensor = new SensorDevice("Talvizo", "00:11:22:33:44:55", -50, "TZ20160001");
        sensor.powerOn();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sensor.isConnected()) {
                    sensor.sendBattery(80);
                    sensor.sendBeats(800);
                }
                new Handler(Looper.getMainLooper()).postDelayed(this, 800);
            }
        });
        run("later run, logged in");
    }

    /** An account registered and logged in at the server, as RegisterRequest and LoginRequest send it. */
    private static JSONObject logIn(String userName) throws Exception {
        post(Constants.HTTP_URL_REGISTER, "{username:'" + userName + "',password:'password1',password_again:'password1'}");
        return post(Constants.HTTP_URL_LOGIN, "{username:'" + userName + "',password:'password1'}").getJSONObject("data");
    }

    private static JSONObject post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** The app's services, created as Android does on the first bindService. */
    private void startServices() throws Exception {
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                    new ComponentName(app, type), Robolectric.setupService(type).onBind(null));
        }
    }

    private void run(String name) throws Exception {
        System.out.println("== " + name);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = show(launch);
        for (int step = 0; step < 10 && activity != null; step++) {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null) {
                next = actAsUser(activity);
            }
            if (next == null) {
                break;
            }
            // The host follows the app to the screen it opened last.
            shadowOf(app).clearNextStartedActivities();
            activity = show(next);
        }
    }

    /** Starts the activity the intent names, lets its looper run and saves its screen. */
    private Activity show(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("asked the host for " + intent);
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        idle(Duration.ofMillis(100));
        Activity activity = controller.get();
        System.out.println("reached " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
        save(activity);
        if (shadowOf(app).peekNextStartedActivity() == null) {
            idle(Duration.ofSeconds(3));
        }
        return activity;
    }

    /** What a user does on a screen that waits for them. */
    private Intent actAsUser(Activity activity) throws Exception {
        View pager = activity.findViewById(activity.getResources().getIdentifier("guide_pager", "id", app.getPackageName()));
        if (pager instanceof ViewPager) {
            ViewPager guide = (ViewPager) pager;
            for (int page = 1; page < guide.getAdapter().getCount(); page++) {
                guide.setCurrentItem(page, false);
                idle(Duration.ofMillis(100));
                save(activity);
            }
            View last = guide.getChildAt(guide.getChildCount() - 1);
            last.performClick();
            grantAskedPermissions(activity);
        }
        View prompt = activity.findViewById(activity.getResources().getIdentifier("connect_bt", "id", app.getPackageName()));
        if (prompt != null) {
            // The main screen: the user waits for the sensor and the head photo, then opens About from the drawer.
            Toolbar toolbar = (Toolbar) activity.findViewById(activity.getResources().getIdentifier("toolbar", "id", app.getPackageName()));
            for (int i = 0; i < 100 && (prompt.isShown() || toolbar.getNavigationIcon() == null); i++) {
                idle(Duration.ofMillis(100));
            }
            System.out.println(prompt.isShown() ? "sensor not connected" : "sensor connected");
            save(activity);
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                if (toolbar.getChildAt(i) instanceof ImageButton) {
                    toolbar.getChildAt(i).performClick();
                }
            }
            idle(Duration.ofSeconds(1));
            save(activity);
            activity.findViewById(activity.getResources().getIdentifier("about_us", "id", app.getPackageName())).performClick();
        }
        idle(Duration.ofSeconds(3));
        return shadowOf(app).getNextStartedActivity();
    }

    private void grantAskedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        System.out.println("granting " + String.join(", ", request.requestedPermissions));
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
    }

    /** Lets the app run for this long as a device would: its clock goes on while its tasks run. */
    private void idle(Duration time) throws InterruptedException {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long t = 0; t < time.toMillis(); t += 10) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            for (int i = 0; i < 100 && !main.getNextScheduledTaskTime().isZero()
                    && main.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
                main.runOneTask();
            }
            Thread.sleep(1);
        }
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(shots, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
