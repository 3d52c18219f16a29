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
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.talvizo.jxb.GuideActivity;
import cn.talvizo.jxb.LoginActivity;
import cn.talvizo.jxb.NewMainActivity;
import cn.talvizo.jxb.R;
import cn.talvizo.jxb.utils.Constants;
import cn.talvizo.stub.device.SensorDevice;
import cn.talvizo.stub.server.ApiServer;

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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

/**
 * The app's start. Robolectric plays the Android host: it reads the MAIN/LAUNCHER activity from the
 * manifest and starts it, then starts each activity the app asks for, as Android would, keeping them on a
 * back stack (a screen that finishes uncovers the one below). It saves a PNG of every screen it reaches
 * under target/start/ and prints the activity reached. Each run is a new process: its screens are
 * destroyed at its end. The stand-ins play the outside world: the API server, and the sensor, switched on
 * after the first run and beating every 800 ms (its battery every 20 beats).
 * The user follows a plan, one step a screen:
 * first run: swipes the guide pages, taps the last one and grants the permissions asked for (ends at login);
 * later run: logs in with an account the server holds, waits for the main screen to connect, opens About.
 *
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final String USER = "13800000000";
    private static final String PASSWORD = "password1";
    /** The beat interval (ms) the sensor sends while connected. */
    private static final int BEAT = 800;

    private interface Act {
        void on(Activity screen) throws Exception;
    }

    private final File shots = new File("target/start");
    private int shot;
    private Application app;
    private SensorDevice sensor;
    /** The running process's screens, the top one first. */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** The user's plan: on the screen of this type, do that; one step after the other. */
    private final Deque<Map.Entry<Class<?>, Act>> plan = new ArrayDeque<>();

    /** The app's API server, started before anything reads its address. */
    @BeforeClass
    public static void server() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void start() throws Exception {
        shots.mkdirs();
        for (File old : shots.listFiles()) {
            old.delete();
        }
        app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true); // frames come with the clock, as a display's do
        playRawMedia();
        step(GuideActivity.class, this::swipeGuide);
        run("first run");

        // An account made earlier (on another phone), and the sensor switched on.
        post(Constants.HTTP_URL_REGISTER, "{username:'" + USER + "',password:'" + PASSWORD + "',password_again:'" + PASSWORD + "'}");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        sensor = new SensorDevice("Talvizo", "00:11:22:33:44:55", -50, "TZ20160001");
        sensor.powerOn();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            private int beat;

            @Override
            public void run() {
                beat++;
                if (sensor.isConnected()) {
                    if (beat % 20 == 1) {
                        sensor.sendBattery(80);
                    }
                    sensor.sendBeats(BEAT);
                }
                new Handler(Looper.getMainLooper()).postDelayed(this, BEAT);
            }
        });
        step(LoginActivity.class, this::logIn);
        step(NewMainActivity.class, this::openAbout);
        app.onCreate(); // a new process: the application reads what is stored
        run("later run");
    }

    private void step(Class<?> screen, Act act) {
        plan.add(new AbstractMap.SimpleEntry<>(screen, act));
    }

    /** The device plays the app's raw media (Robolectric's MediaPlayer plays only media it was told of). */
    private void playRawMedia() throws Exception {
        for (Field raw : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
                    + app.getPackageName() + "/" + raw.getInt(null))), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    private static void post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        connection.getInputStream().close();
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

    /**
     * Starts the launcher activity and follows the app: the screens it opens, the screen a finished one
     * uncovers, and the user's plan for the screen on top. Ends when the plan is done and the app waits.
     */
    private void run(String name) throws Exception {
        System.out.println("== " + name);
        startServices();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        for (int waited = 0; !screens.isEmpty(); ) {
            Intent next = shadowOf(app).getNextStartedActivity();
            Activity top = screens.peek().get();
            if (next != null) {
                open(next);
            } else if (top.isFinishing()) {
                back();
            } else if (!plan.isEmpty() && plan.peek().getKey().isInstance(top)) {
                plan.poll().getValue().on(top);
            } else if (waited < 100) {
                idle(Duration.ofMillis(100));
                waited++;
                continue;
            } else if (plan.isEmpty()) {
                break;
            } else {
                throw new AssertionError("the app stays on " + top + "; the user waits for " + plan.peek().getKey());
            }
            waited = 0;
        }
        for (ActivityController<? extends Activity> screen : screens) {
            if (screen == screens.peek()) {
                screen.pause().stop();
            }
            screen.destroy();
        }
        screens.clear();
    }

    /** Starts the activity the intent names over the top one, lays it out, gives it the focus, saves it. */
    private void open(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            System.out.println("asked the host for " + intent);
            return;
        }
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) {
            below.pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent)
                .create().start().postCreate(null).resume().postResume().visible();
        screens.push(screen);
        idle(Duration.ofMillis(100)); // laid out before it has the window's focus
        screen.get().onWindowFocusChanged(true);
        if (below != null) {
            below.stop();
            if (below.get().isFinishing()) {
                below.destroy();
                screens.remove(below);
            }
        }
        System.out.println("reached " + type.getName() + (screen.get().isFinishing() ? " (finishing)" : ""));
        save(screen.get());
    }

    /** The top screen finished: it goes, and the one below comes back. */
    private void back() throws Exception {
        screens.pop().pause().stop().destroy();
        if (!screens.isEmpty()) {
            screens.peek().restart().resume();
            idle(Duration.ofMillis(300));
            System.out.println("back to " + screens.peek().get().getClass().getName());
            save(screens.peek().get());
        }
    }

    private void swipeGuide(Activity activity) throws Exception {
        ViewPager guide = (ViewPager) activity.findViewById(R.id.guide_pager);
        for (int page = 1; page < guide.getAdapter().getCount(); page++) {
            guide.setCurrentItem(page, false);
            idle(Duration.ofMillis(100));
            save(activity);
        }
        guide.getChildAt(guide.getChildCount() - 1).performClick();
        grantAskedPermissions(activity);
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

    private void logIn(Activity login) throws Exception {
        ((EditText) login.findViewById(R.id.user_name)).setText(USER);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        save(login);
        System.out.println("logging in as " + USER);
        login.findViewById(R.id.login_btn).performClick();
    }

    /** The user waits for the main screen to connect to the sensor and show the head photo. */
    private void awaitSensor(Activity main) throws Exception {
        View prompt = main.findViewById(R.id.connect_bt);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < 100 && (prompt.isShown() || toolbar.getNavigationIcon() == null); i++) {
            idle(Duration.ofMillis(100));
        }
        System.out.println(prompt.isShown() ? "sensor not connected" : "sensor connected");
        save(main);
    }

    /** The head photo opens the drawer; About is in it. */
    private void openAbout(Activity main) throws Exception {
        awaitSensor(main);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle(Duration.ofSeconds(1));
        save(main);
        main.findViewById(R.id.about_us).performClick();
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

    /** Draws the window into a PNG. */
    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        File file = new File(shots, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
