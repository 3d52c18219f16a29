/*
 * Exercises the main screen's work that reaches ApiServer and the push agent: followers, push
 * messages and the push switch, the help page, version updates, the head photo, sign-out,
 * uploading stored results, and binding the device from a battery event. Each test has a newly
 * registered, logged-in user from TestApp.logIn and a sensor and application from SensorRule.
 * Screens are opened by clicking rows of NewMainActivity and building the started intent, and
 * network results are awaited with SensorRule.until.
 */
package cn.talvizo.jxb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.utils.Constants;
import cn.talvizo.jxb.utils.DownloadManagerCompat;
import cn.talvizo.stub.server.ApiServer;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Scanner;

/** The main screen's jobs that reach the server and the push service (J6 background work, J7, J8, J9, J20). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenServerTest {
    @Rule
    public SensorRule sensor = new SensorRule();
    /**
     * Shared for the class. Tests seed it and read back uploads, tokens and files.
     */
    private static ApiServer server;
    /**
     * The user name made for the current test, used to address that user's data at the server.
     */
    private String user;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.shared();
    }

    /** A new account, logged in at the server; the rule's saved session becomes its own. */
    @Before
    public void logIn() throws Exception {
        user = TestApp.logIn("main");
        // Clearing the cached DownloadManagerCompat makes the next use build a new one.
        ReflectionHelpers.setStaticField(DownloadManagerCompat.class, "instance", null);  // made on this application
    }

    private NewMainActivity start() {
        return Robolectric.buildActivity(NewMainActivity.class).setup().get();
    }

    /** Clicks a row of the main screen and starts the screen it opens. */
    private <T extends Activity> T open(View row, Class<T> type) {
        // The row's click starts the next screen through the application, so that is where the
        // intent is read.
        row.performClick();
        Intent intent = shadowOf(sensor.app).getNextStartedActivity();
        // Fails early with a clear message if the row opened a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private boolean deliver(String id, String text) {
        UMessage message = new UMessage();
        message.msg_id = id;
        message.title = "减压宝";
        message.text = text;
        // The returned flag is false when push is switched off, as
        // thePushSwitchTurnsPushOffAndIsRemembered checks.
        return PushAgent.getInstance(sensor.app).deliver(message);
    }

    @Test
    public void followersAreListedApprovedDeclinedAndRemoved() {
        // Two pending follow requests, so one can be approved and the other declined.
        server.addFollowRequest(user, "wx1", "Amy", server.url() + "/amy.png");
        server.addFollowRequest(user, "wx2", "Bob", server.url() + "/bob.png");
        MyFollowersActivity followers = open(start().myFans, MyFollowersActivity.class);
        SensorRule.until(() -> followers.adapter != null);
        // A pending request shows the name followed by the follower_request text.
        assertEquals("Amy" + followers.getString(R.string.follower_request), row(followers, 0).name.getText().toString());
        row(followers, 0).approveButton.performClick();
        // Type 1 marks an approved follower. After approval the name is shown alone and a remove
        // button appears.
        SensorRule.until(() -> followers.followerList.get(0).type == 1);
        assertEquals("Amy", row(followers, 0).name.getText().toString());
        assertEquals(View.VISIBLE, row(followers, 0).removeButton.getVisibility());
        assertEquals(View.VISIBLE, row(followers, 1).requestLinearLayout.getVisibility());
        row(followers, 1).declineButton.performClick();
        // Declining removes the second row from the list.
        SensorRule.until(() -> followers.followerList.size() == 1);
        row(followers, 0).removeButton.performClick();
        SensorRule.until(() -> followers.followerList.isEmpty());
    }

    /** The row at i once the list is laid out. */
    private static MyFollowersActivity.FollowerAdapter.FollowerViewHolder row(MyFollowersActivity followers, int i) {
        // A RecyclerView has no holder for a position until it has laid that position out, so the
        // helper waits before casting.
        SensorRule.until(() -> followers.followers.findViewHolderForAdapterPosition(i) != null);
        return (MyFollowersActivity.FollowerAdapter.FollowerViewHolder) followers.followers.findViewHolderForAdapterPosition(i);
    }

    @Test
    public void pushSendsTheTokenAndStoresMessagesThatSystemInfoListsNewestFirstAndClears() {
        NewMainActivity main = start();
        // Waits until the main screen has sent this user's device token to the server.
        SensorRule.until(() -> server.deviceToken(user) != null);
        assertTrue(deliver("1", "first"));
        SensorRule.until(() -> DatabaseManager.getInstance(main).getAllPushMsg().size() == 1);
        assertTrue(deliver("2", "second"));
        SensorRule.until(() -> DatabaseManager.getInstance(main).getAllPushMsg().size() == 2);
        SystemInfoActivity info = open(main.systemInfo, SystemInfoActivity.class);
        // Waits for the second row so both messages are laid out before the order is checked.
        SensorRule.until(() -> info.systemInfo.findViewHolderForAdapterPosition(1) != null);
        // The newest message comes first.
        assertEquals("second", ((SystemInfoActivity.SystemInfoAdapter.SystemInfoViewHolder)
                info.systemInfo.findViewHolderForAdapterPosition(0)).info.getText().toString());
        shadowOf(info).clickMenuItem(R.id.clean_data);
        // Clearing empties both the list shown and the stored messages.
        assertEquals(0, info.adapter.getItemCount());
        assertTrue(DatabaseManager.getInstance(main).getAllPushMsg().isEmpty());
    }

    @Test
    public void thePushSwitchTurnsPushOffAndIsRemembered() {
        NewMainActivity main = start();
        main.pushNotificationLevel.performClick();
        // One click on the row turns push off, and the switch shows it.
        assertFalse(main.pushNotification.isActivated());
        // With push off, a delivered message is refused and not stored.
        assertFalse(deliver("1", "dropped"));
        sensor.app.init();  // a later start reads what is stored
        assertFalse(TalvizoContext.getInstance().isPushNotification());
        // The stored setting is read back both into TalvizoContext and into a new main screen.
        assertFalse(start().pushNotification.isActivated());
        // Clicks the first screen's row again to turn push back on.
        main.pushNotificationLevel.performClick();
        assertTrue(deliver("2", "kept"));
        // Only the message sent while push was on was stored.
        SensorRule.until(() -> DatabaseManager.getInstance(main).getAllPushMsg().size() == 1);
    }

    @Test
    public void helpOpensThePageAndItsCloseFinishesTheScreen() throws Exception {
        NewMainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.help);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(sensor.app).getNextStartedActivity()).setup().get();
        // The help page is the bundled asset help.html.
        SensorRule.until(() -> "file:///android_asset/help/help.html".equals(shadowOf(page.webView).getLastLoadedUrl()));
        // The page's close link runs javascript:talvizoJS.quit(); Robolectric runs no script, so the test calls it.
        assertTrue(new Scanner(main.getAssets().open("help/help.html"), "UTF-8").useDelimiter("\\A").next()
                .contains("href=\"javascript:talvizoJS.quit()\""));
        ((WebViewActivity.TalvizoJS) shadowOf(page.webView).getJavascriptInterface("talvizoJS")).quit();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        byte[] apk = "a newer app".getBytes(StandardCharsets.UTF_8);
        // Offers version 2 with the given notes and file name. The APK bytes are checked after the
        // download.
        server.publishVersion(2, 0, "<b>2.0</b>", "app-2.apk", apk);
        NewMainActivity main = start();
        // The platform reads the download as a package of this app, signed as the app is.
        ShadowPackageManager packages = shadowOf(main.getPackageManager());
        PackageInfo update = new PackageInfo();
        update.packageName = main.getPackageName();
        // Gives the installed package and the downloaded archive the same signature.
        update.signatures = packages.getInternalMutablePackageInfo(update.packageName).signatures = new Signature[]{new Signature("0a1b")};
        // The archive info is registered at the path in the app's external downloads folder where
        // app-2.apk is saved.
        packages.setPackageArchiveInfo(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-2.apk").getPath(), update);
        main.versionUpdate.performClick();
        SensorRule.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer intent is started only once the download has finished.
        SensorRule.until(() -> shadowOf(sensor.app).peekNextStartedActivity() != null);
        Intent install = shadowOf(sensor.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file handed to the installer holds exactly the published bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        // A progress dialog was shown while downloading.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
    }

    @Test
    public void noNewerVersionIsToastedAndCancellingAForcedUpdateCloses() {
        // With version 1 published, the check reports through the new_version toast and opens no
        // dialog.
        server.publishVersion(1, 0, "", "app-1.apk", new byte[1]);
        NewMainActivity main = start();
        main.versionUpdate.performClick();
        SensorRule.until(() -> ShadowToast.showedToast(main.getString(R.string.new_version)));
        // Version 3 is published with the second argument set to 1, which this test treats as the
        // forced case.
        server.publishVersion(3, 1, "", "app-3.apk", new byte[1]);
        main.versionUpdate.performClick();
        SensorRule.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());  // a forced update is not passed by going back
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SensorRule.until(main::isFinishing);
    }

    @Test
    public void aTakenOrPickedPhotoIsCroppedUploadedAndShown() throws Exception {
        // The camera path needs mounted external storage to create the output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        NewMainActivity main = start();
        // The toolbar icon is loaded after start, so it is read only once present and later
        // compared against.
        SensorRule.until(() -> main.toolbar.getNavigationIcon() != null);
        Drawable before = main.toolbar.getNavigationIcon();
        ShadowActivity.IntentForResult camera = choose(main, 1);
        // The file the camera is asked to write the photo to.
        Uri header = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera result carries no data; the screen uses the file it named.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The camera photo is sent on to cropping using the same file.
        assertEquals(header, shadowOf(main).getNextStartedActivityForResult().intent.getData());
        ShadowActivity.IntentForResult pick = choose(main, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A gallery pick hands its content URI to the crop step directly.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(picked, crop.intent.getData());
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        SensorRule.until(() -> !TalvizoContext.getInstance().getPhoto().isEmpty());
        assertTrue(TalvizoContext.getInstance().getPhoto().startsWith(ApiServer.PHOTOS));
        // The uploaded file equals the header file, so the cropped bitmap is written there before
        // it is uploaded.
        assertArrayEquals(Files.readAllBytes(new File(header.getPath()).toPath()), server.file(TalvizoContext.getInstance().getPhoto()));
        // The toolbar icon is replaced once the new photo loads.
        SensorRule.until(() -> main.toolbar.getNavigationIcon() != before);
        // A value of -1 means the drawable was not made from a resource.
        assertEquals(-1, shadowOf(main.headPhoto.getDrawable()).getCreatedFromResId());  // not the error picture
    }

    /** Taps the head photo and the chooser's button (0 gallery, 1 camera); answers the intent it started. */
    private static ShadowActivity.IntentForResult choose(NewMainActivity main, int button) {
        main.headPhoto.performClick();
        // The chooser fragment is added asynchronously, so the helper waits for both the fragment
        // and its view.
        SensorRule.until(() -> chooser(main) != null && chooser(main).getView() != null);
        ((ViewGroup) ((ViewGroup) chooser(main).getView()).getChildAt(0)).getChildAt(button).performClick();
        // Waits for the chooser to go, so a second call finds a new one.
        SensorRule.until(() -> chooser(main) == null);
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static Fragment chooser(NewMainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("select_image");
    }

    @Test
    public void signOutClearsTheUserAndOpensLogin() {
        NewMainActivity main = start();
        // Captured before signing out, so the server can be asked about the old session
        // afterwards.
        String session = TalvizoContext.getInstance().getSessionId();
        main.signOut.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(sensor.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(TalvizoContext.getInstance().isLogin());
        // The "?" default tells a cleared empty value apart from a missing key.
        assertEquals("", sensor.app.getSharedPreferences("setting", 0).getString("sessionId", "?"));
        SensorRule.until(() -> {  // the logout ended the session at the server
            HttpURLConnection old = (HttpURLConnection) new URL(Constants.HTTP_URL_FOLLOWER).openConnection();
            old.setRequestProperty("Cookie", ApiServer.COOKIE + "=" + session);
            // 401 means the server no longer accepts the old session.
            return old.getResponseCode() == 401;
        });
    }

    @Test
    public void storedResultsAreUploadedAndMarked() {
        // Nine sensor values make this row an upload.
        store(1460000000000L, new String[] {"1", "2", "3", "4", "5", "6", "7", "8", "9"});
        store(1460000600000L, null);  // nothing to send: only marked
        start();
        SensorRule.until(() -> DatabaseManager.getInstance(sensor.app).getNonUploadedData().isEmpty());
        // Only the row with sensor data reached the server.
        assertEquals(1, server.uploads(user).size());
        assertEquals(TestingResult.PSY_PROGRAM_NAME_NAMES[0], server.uploads(user).get(0).get("programName").getAsString());
        assertEquals("76.5", server.uploads(user).get(0).get("total_score").getAsString());  // as from the engine's 4000 and 2000
    }

    private void store(long start, String[] sensorData) {
        TrainingResult result = new TrainingResult();
        result.setProgramName(TestingResult.PSY_PROGRAM_NAME_NAMES[0]);
        result.setProgramType(TestingResult.PSY_PROGRAM_TYPES_NAMES[0]);
        result.setStartTime(start);
        // Ends 185000 ms, or 185 seconds, after the start.
        result.setEndTime(start + 185000);
        result.setSensorData(sensorData);
        result.setStress(40);  // stored as GetTestResultRequestUtils keeps it, divided by 100
        result.setScore(20);
        TestingResult row = new TestingResult();
        // Stored as not yet uploaded, so the main screen picks it up on start.
        row.setIsUpload(false);
        row.setTestingTime(new Date(result.getStartTime()));
        // The result is kept as JSON in the row's data, the form that is read back for uploading.
        row.setData(new Gson().toJson(result));
        row.setTestType(TestingResult.PSY_PROGRAM_TYPES_IDS[0]);
        DatabaseManager.getInstance(sensor.app).insertTestingResult(row);
    }

    @Test
    public void aBatteryEventBindsTheDeviceAndKeepsItsIdAndVipFlag() {
        server.setVip(user, true);
        NewMainActivity main = start();
        // The connect button is hidden once the sensor's connection is in place.
        SensorRule.until(() -> main.connectBt.getVisibility() == View.INVISIBLE);
        // The VIP flag is not set until a battery event binds the device.
        assertFalse(TalvizoContext.getInstance().isVip());
        sensor.device.sendBattery(60);
        SensorRule.until(() -> TalvizoContext.getInstance().isVip());
        // Binding stores the sensor's serial as the device id.
        assertEquals(SensorRule.SERIAL, TalvizoContext.getInstance().getDeviceId());
        SharedPreferences prefs = sensor.app.getSharedPreferences("setting", 0);
        assertEquals(SensorRule.SERIAL, prefs.getString("device_id", ""));
        // The device id and VIP flag are also saved in the "setting" preferences.
        assertTrue(prefs.getBoolean("is_vip", false));
    }
}
