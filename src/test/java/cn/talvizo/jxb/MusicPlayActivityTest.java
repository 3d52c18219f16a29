/*
 * Robolectric tests of the music program screen, from fetching missing resource packs to playback
 * controls, background sounds, a full session with the sensor, and two thread checks on
 * MusicPlayer alone. Before the class runs, the shared ApiServer is given five pack files read
 * from test resources, so DownloadActivity can fetch them. Before each test, a resource root is
 * set up under external storage with the mind.pk asset copied in, and Engine's static dataPath is
 * cleared. The helper play() writes a program's packs and waits until the first track is current.
 * click() idles the main looper so the work a tap posts has run before a test asserts.
 */
package cn.talvizo.jxb;

import static cn.talvizo.jxb.SensorRule.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.mind.music.MusicPlayer;
import cn.talvizo.jxb.utils.Constants;
import cn.talvizo.jxb.utils.FileUtils;
import cn.talvizo.jxb.utils.download.ResourceUtils;
import cn.talvizo.stub.server.ApiServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** J13: resource packs downloaded when missing, then the music program's controls. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayActivityTest {
    /**
     * Shared by every test in the class; it serves the pack files and records what each logged-in
     * user uploads.
     */
    private static ApiServer server;
    private TalvizoApplication app;
    /**
     * Folder the packs are written into and read from; tests add or leave out files here to choose
     * what the screen finds missing.
     */
    private File mind;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.shared();
        // Each pack a program may need is placed on the server, so any missing one can be
        // downloaded.
        for (String name : new String[]{"bj.pk", "sleep_m.pk", "sleep_v.pk", "study_m.pk", "study_v.pk"}) {
            server.placeFile(name, pack(name));
        }
    }

    /** A pack the server serves (src/test/resources/packs). */
    static byte[] pack(String name) throws Exception {
        // Reads a pack from the test classpath; getResource returns null for an absent file, so
        // toURI then throws a NullPointerException.
        return Files.readAllBytes(Paths.get(MusicPlayActivityTest.class.getResource("/packs/" + name).toURI()));
    }

    @Rule
    public SensorRule sensor = new SensorRule();

    @Before
    public void setUp() throws Exception {
        app = sensor.app;
        // The engine's resources live under this root; setResourceRootPath below points the app at
        // it.
        File root = new File(Environment.getExternalStorageDirectory(), "talvizo/psy/ms");
        mind = new File(root, "mind");
        FileUtils.copyAssets(app, mind.getPath(), "mind.pk");
        TalvizoContext.getInstance().setResourceRootPath(root.getPath());
        // Without clearing it, a path read under an earlier test's setup could remain in the
        // static field.
        ReflectionHelpers.setStaticField(Engine.class, "dataPath", null); // read once per class load
    }

    @Test
    public void missingPacksAreDownloadedThenTheMusicScreenReloadsThem() throws Exception {
        sensor.device.powerOff(); // no sensor: the engine starts at once
        // With bj.pk in place, only the two sleep packs are missing for program 4.
        Files.write(new File(mind, "bj.pk").toPath(), pack("bj.pk"));
        byte[] voice = pack("sleep_v.pk");
        // The partial .tmp file checks that the download replaces it with the whole pack and then
        // removes it.
        try (FileOutputStream part = new FileOutputStream(new File(mind, "sleep_v.pk.tmp"))) {
            part.write(voice, 0, voice.length / 2); // a download broken off half way
        }
        ActivityController<MusicPlayActivity> first = Robolectric.buildActivity(MusicPlayActivity.class,
                new Intent(app, MusicPlayActivity.class).putExtra("from", 4)).create();
        // Missing packs make the first screen finish itself and start DownloadActivity.
        assertTrue(first.get().isFinishing());
        Intent download = shadowOf(first.get()).getNextStartedActivity();
        first.destroy(); // its engine is made without the missing packs
        // Both missing packs are listed in the download intent, the voice pack first.
        assertEquals(Arrays.asList("sleep_v.pk", "sleep_m.pk"), download.getSerializableExtra("download_list"));

        // setup() runs the activity through create, start and resume, which begins the downloads.
        DownloadActivity activity = Robolectric.buildActivity(DownloadActivity.class, download).setup().get();
        until(activity::isFinishing); // it opened the music screen, then finished
        Intent music = shadowOf(activity).getNextStartedActivity();
        // Idling runs the posted progress update before the percent text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The reload flag and the same "from" value bring the music screen back to the program
        // that asked.
        assertTrue(music.getBooleanExtra("reload", false));
        assertEquals(4, music.getIntExtra("from", 0));
        assertEquals("100%", ((TextView) activity.findViewById(R.id.progress_percent)).getText().toString());
        assertArrayEquals(voice, Files.readAllBytes(new File(mind, "sleep_v.pk").toPath()));
        assertArrayEquals(pack("sleep_m.pk"), Files.readAllBytes(new File(mind, "sleep_m.pk").toPath()));
        assertFalse(new File(mind, "sleep_v.pk.tmp").exists());

        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class, music).setup().get();
        // until polls this condition; the track list is loaded on a later turn, not during setup.
        until(() -> player.musicList != null && player.currentMusicIndex == 0);
        assertArrayEquals(new String[]{"月光", "晚风", "星河"}, player.musicList);
        assertEquals(1, player.adapter.getCount());
        // Program 4 offers four background sounds, listed in environmentNames.
        assertEquals(4, player.environmentNames.size());
    }

    @Test
    public void theControlsSwitchTracksPauseAndKeepModeAndGuidePerProgram() throws Exception {
        sensor.device.powerOff();
        // Program 3 starts on its first track, so the back button has no track to go to and only
        // shows a toast.
        MusicPlayActivity player = play(3);
        click(player, R.id.back);
        assertEquals("这是第一首歌", ShadowToast.getTextOfLatestToast());
        click(player, R.id.foreword);
        until(() -> player.currentMusicIndex == 1);
        click(player, R.id.foreword);
        until(() -> player.currentMusicIndex == 2);
        // From the third and last track, forward also shows a toast and stays put.
        click(player, R.id.foreword);
        assertEquals("已经是最后一首歌了", ShadowToast.getTextOfLatestToast());
        click(player, R.id.back);
        until(() -> player.currentMusicIndex == 1);
        // The first control tap pauses the engine at once.
        click(player, R.id.control);
        assertEquals(Engine.ENGINE_PLAY_STATE_PAUSED, Engine.getInstance().getState());
        click(player, R.id.control);
        // Resuming is seen only later, once the button is marked activated.
        until(() -> player.startOrPause.isActivated());
        assertEquals(Engine.ENGINE_PLAY_STATE_RESUMED, Engine.getInstance().getState());
        click(player, R.id.play_mode);
        assertTrue(player.playMode.isSelected());
        // The play mode switched on is read back from the engine as 1.
        assertEquals(1, Engine.getInstance().readMindValue(Engine.MIND_TYPE_MUSIC_PLAY_MODE));
        click(player, R.id.guide_label); // the guide is on at first
        // Switching the guide off is read back from the engine as 0.
        assertEquals(0, Engine.getInstance().readMindValue(0));
        TalvizoContext context = TalvizoContext.getInstance();
        // Program 3 keeps its mode and guide in the Study fields; the plain fields, those of
        // program 4, keep their defaults, mode 0 and guide on.
        assertEquals(1, context.getModeStudy());
        assertFalse(context.isGuideOpenStudy());
        assertEquals(0, context.getMode());
        assertTrue(context.isGuideOpen());

        // The help menu item opens a web screen on a bundled asset page.
        shadowOf(player).clickMenuItem(R.id.help);
        assertEquals("file:///android_asset/help/promote.html",
                shadowOf(player).getNextStartedActivity().getStringExtra("link_url"));
    }

    @Test
    public void aPickedBackgroundSoundIsPlayedAndKept() throws Exception {
        sensor.device.powerOff();
        MusicPlayActivity player = play(4);
        RecyclerView list = environmentList(player);
        assertEquals(5, list.getAdapter().getItemCount()); // the four sounds and "none"
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Row 1 is the first named sound; the picked name is what the context has to store.
        String picked = player.environmentNames.get(1).name;
        // For program 4 the pick goes into the plain background music field; the Study field stays
        // empty.
        until(() -> picked.equals(TalvizoContext.getInstance().getBackgroundMusic()));
        assertTrue(player.environmentNames.get(1).isSelected);
        assertEquals("", TalvizoContext.getInstance().getBackgroundMusicStudy());

        list = environmentList(player);
        list.scrollToPosition(4); // the list is four rows high
        // Idling 100 ms lets the scroll lay out row 4, so findViewHolderForAdapterPosition does
        // not return null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Position 4 is the last row, "none", which clears the background sound and unselects row
        // 1.
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        until(() -> TalvizoContext.getInstance().getBackgroundMusic().isEmpty());
        assertFalse(player.environmentNames.get(1).isSelected);
    }

    @Test
    public void aSessionWithTheSensorPlayedToItsEndIsStoredUploadedAndReported() throws Exception {
        // Logging in first makes the finished session upload under this user.
        String user = logIn("music-listener");
        MusicPlayActivity player = play(4); // it starts at once, then finds the sensor and shakes hands
        until(() -> !sensor.device.getWrites().isEmpty()); // the handshake: the engine asks who the sensor is
        // Ten beats arrive before the seek, so the session has heart data early on.
        sensor.device.sendBeats(900, 960, 1010, 940, 880, 950, 1000, 930, 970, 910);
        SeekBar seek = player.findViewById(R.id.play_progress);
        long t = SystemClock.uptimeMillis(); // dragged to the last 15 s of the program
        // The touch x is 99% of the way across the track between the paddings; with padding 10 on
        // each side and width 210 it is 10 + 190 × 0.99 = 198.1.
        float x = seek.getPaddingLeft() + (seek.getWidth() - seek.getPaddingLeft() - seek.getPaddingRight()) * 0.99f;
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 1, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 1, 0));
        // Progress 99 after the tap shows the bar runs from 0 to 100.
        assertEquals(99, seek.getProgress());
        // Twenty more beats arrive while the last seconds play out, up to the program's end.
        for (int i = 0; i < 4; i++) {
            sensor.device.sendBeats(900, 960, 1010, 940, 880);
        }

        // The report screen is started only after the program ends, so the test polls for it.
        until(() -> shadowOf(player).peekNextStartedActivity() != null);
        Intent report = shadowOf(player).getNextStartedActivity();
        assertEquals(TrainReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(4, report.getIntExtra("from", 0));
        // The report carries the session's heart rate, 63 for these beats.
        assertEquals(63, report.getIntExtra("heart_rate", 0));
        assertFalse(report.getBooleanExtra("show_stress", true));
        assertTrue(player.isFinishing());
        // The stored session for program 4 is marked uploaded, and the server holds the upload
        // under this user with the program's name.
        TestingResult stored = DatabaseManager.getInstance(app).getLastTestingResult(4).get(0);
        assertTrue(stored.getIsUpload());
        assertEquals("25分钟改善睡眠", server.uploads(user).get(0).get("programName").getAsString());
    }

    @Test
    public void closingAPausedPlayerWithAChunkTakenReturns() throws Exception {
        // A player set up for 44100 Hz, one channel, 16 bits, then paused before any data arrives.
        MusicPlayer player = new MusicPlayer();
        player.acquire(44100, 1, 16);
        player.pause();
        // This chunk cannot be played while paused, so the player's thread waits holding it.
        player.write(new byte[64]);
        Thread playing = ReflectionHelpers.getField(player, "audioPlayerThread");
        until(() -> playing.getState() == Thread.State.WAITING); // it holds the chunk till a resume
        // close runs on its own thread; join(2000) bounds the wait, so a close that blocks fails
        // the assertion instead of hanging the test.
        Thread closing = new Thread(player::close);
        closing.start();
        closing.join(2000);
        assertFalse(closing.isAlive());
    }

    @Test
    public void aChunkWrittenAfterAResetWhileTheTrackPlaysIsPlayed() throws Exception {
        MusicPlayer player = new MusicPlayer();
        player.acquire(44100, 1, 16);
        // Filled from the player's thread and read here, so a concurrent list is used.
        List<Byte> played = new CopyOnWriteArrayList<>();
        // writing is released as the fake track starts a write; written lets that write return.
        // Together they hold chunk 1 mid-play while reset and chunk 2 happen.
        Semaphore writing = new Semaphore(0);
        Semaphore written = new Semaphore(0);
        ReflectionHelpers.setField(player, "audioTrack", new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 4096, AudioTrack.MODE_STREAM) {
            @Override
            public int write(byte[] data, int offset, int size) { // a track that plays till told
                played.add(data[0]);
                writing.release();
                written.acquireUninterruptibly();
                return size;
            }
        });
        // Chunk 1 is written; acquire waits until the track is playing it.
        player.write(new byte[]{1});
        writing.acquire();
        // The reset and chunk 2 both happen while chunk 1 is still inside the track.
        player.reset();
        player.write(new byte[]{2});
        // Letting chunk 1 finish; chunk 2 then has to reach the track within two seconds or the
        // test fails instead of hanging.
        written.release();
        assertTrue(writing.tryAcquire(2, TimeUnit.SECONDS));
        // Releases chunk 2's write so close can stop the thread.
        written.release();
        player.close();
        // Both chunks reach the track, in order, despite the reset between them.
        assertEquals(Arrays.asList((byte) 1, (byte) 2), played);
    }

    /** A user registered and logged in at the server, kept as LoginActivity keeps them. */
    private String logIn(String userName) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("username", userName);
        body.addProperty("name", userName);
        body.addProperty("password", "password1");
        body.addProperty("password_again", "password1");
        // The phone number is "139" plus up to eight digits from the name's hash; the remainder
        // lies between −99999999 and 99999999, so Math.abs of it stays in range.
        body.addProperty("phone_num", "139" + Math.abs(userName.hashCode() % 100000000));
        body.addProperty("gender", "女");
        body.addProperty("birthday", "1990-05-06");
        // The register reply is not read; the login reply's data holds the user_id and session_id
        // used below.
        post(Constants.HTTP_URL_REGISTER, body);
        JsonObject data = post(Constants.HTTP_URL_LOGIN, body).getAsJsonObject("data");
        // commit writes synchronously, so the stored user is in place before onLogin runs.
        app.getSharedPreferences("setting", 0).edit().putString("username", userName)
                .putString("user_id", data.get("user_id").getAsString()).commit();
        app.onLogin(data.get("session_id").getAsString());
        return userName;
    }

    private static JsonObject post(String url, JsonObject body) throws Exception {
        // With setDoOutput(true), HttpURLConnection sends the request as a POST.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException on an error status, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The program's packs in place, its music screen open and the first track playing. */
    private MusicPlayActivity play(int from) throws Exception {
        // nameMap lists the packs each program needs, keyed by the same "from" value the intent
        // carries.
        for (String name : ResourceUtils.nameMap.get(from)) {
            Files.write(new File(mind, name).toPath(), pack(name));
        }
        MusicPlayActivity player = Robolectric.buildActivity(MusicPlayActivity.class,
                new Intent(app, MusicPlayActivity.class).putExtra("from", from)).setup().get();
        until(() -> player.musicList != null && player.currentMusicIndex == 0);
        return player;
    }

    private static void click(MusicPlayActivity player, int id) {
        player.findViewById(id).performClick();
        // Idling runs what the click posted, such as toasts and state changes, before any
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView environmentList(MusicPlayActivity player) {
        click(player, R.id.environment_setting);
        // Waits until the settings dialog exists and its list has bound rows, so callers can look
        // up view holders.
        until(() -> player.fragment.getDialog() != null
                && ((RecyclerView) player.fragment.getDialog().findViewById(R.id.mode)).getChildCount() > 0);
        return player.fragment.getDialog().findViewById(R.id.mode);
    }
}
