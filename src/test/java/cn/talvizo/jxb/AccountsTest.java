/*
 * Drives the account screens under Robolectric against the shared ApiServer. Accounts are created
 * by posting RegisterRequest's body straight to the server, and then LoginActivity,
 * RegisterActivity, ForgetCodeActivity and UserSettingActivity are set up and clicked as a user
 * would. Each test gets a freshly initialised TalvizoApplication, while the server is fetched once
 * for the class, and each test uses its own user name and phone number. Network replies are
 * awaited with until and queued main-thread work is flushed with idle. Results are then read from
 * toasts, started intents, TalvizoContext and the "setting" preferences.
 */
package cn.talvizo.jxb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.talvizo.jxb.network.request.RegisterRequest;
import cn.talvizo.jxb.utils.Constants;
import cn.talvizo.stub.server.ApiServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The account jobs (J3 login, J4 register, J5 forgotten password, J7 user settings) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    /**
     * One ApiServer for the whole class, taken from ApiServer.shared() before any test runs.
     */
    private static ApiServer server;
    /**
     * The application of the current test, kept so tests can read its strings and preferences.
     */
    private TalvizoApplication app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.shared();
    }

    /** TalvizoContext outlives the test's application; it is made again on this one, as at a process start. */
    @Before
    public void freshContext() throws Exception {
        // Rebuilt before each test so no state from an earlier test's application leaks into this
        // one.
        app = TestApp.fresh();
        app.init();
    }

    @Test
    public void loginKeepsTheUserAndOpensTheMainScreen() throws Exception {
        // The account must exist at the server before the login screen can succeed.
        register("lin", "password1", "13800000001");
        Intent main = login("lin", "password1");
        assertEquals(NewMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("lin", TalvizoContext.getInstance().getUserName());
        assertTrue(TalvizoContext.getInstance().isLogin());
        // The session id held in memory must equal the copy saved under "sessionId" in the
        // "setting" preferences.
        assertEquals(TalvizoContext.getInstance().getSessionId(), app.getSharedPreferences("setting", 0).getString("sessionId", ""));
        // Guards the previous assertion: two empty session ids would also compare equal.
        assertFalse(TalvizoContext.getInstance().getSessionId().isEmpty());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreToasted() throws Exception {
        register("wu", "password1", "13800000002");
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        activity.findViewById(R.id.login_btn).performClick();
        // Asserted at once, with no wait, so the empty-name check runs on the click itself, before
        // any request is made.
        assertEquals(app.getString(R.string.forbid_userId_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.user_name)).setText("wu");
        activity.findViewById(R.id.login_btn).performClick();
        assertEquals(app.getString(R.string.forbid_userPsd_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.password)).setText("password2");
        activity.findViewById(R.id.login_btn).performClick();
        // The wrong-password message only arrives after the server answers, so this polls instead
        // of asserting at once.
        until(() -> ShadowToast.showedToast("用户名或密码错误"));
        // A failed login keeps the login screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void registerWithAPhotoThenLogIn() throws Exception {
        RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
        text(activity, R.id.user_name_txt, "zhao");
        text(activity, R.id.password_txt, "password1");
        text(activity, R.id.confirm_password, "password1");
        // Moves the form on from the credentials to the profile part, and idle lets that switch
        // finish.
        activity.findViewById(R.id.next_step).performClick();
        idle();
        activity.findViewById(R.id.upload).performClick();
        idle();
        // The image chooser is a fragment tagged "select_image". Its first child's first child is
        // the gallery button, the same index 0 that the main screen's chooser uses.
        View chooser = activity.getSupportFragmentManager().findFragmentByTag("select_image").getView();
        ((ViewGroup) ((ViewGroup) chooser).getChildAt(0)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Gives the picker result a real file with known bytes, so the upload can be compared byte
        // for byte at the end.
        File picture = new File(activity.getCacheDir(), "me.jpg");
        byte[] bytes = "a picture".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(bytes);
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // photo is set only after the chosen file has been handled, which happens off the click.
        until(() -> activity.photo != null);

        text(activity, R.id.name_txt, "Zhao");
        text(activity, R.id.tel_num_txt, "13800000003");
        activity.findViewById(R.id.choose_birthday).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((RadioGroup) activity.findViewById(R.id.choose_gender)).getChildAt(1).performClick();
        activity.findViewById(R.id.next_step).performClick();
        // The screen finishes only once the server has accepted the registration.
        until(activity::isFinishing);
        assertEquals(app.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());

        login("zhao", "password1");
        // The stored photo path is ApiServer.PHOTOS followed by the name the screen kept in photo.
        assertEquals(ApiServer.PHOTOS + activity.photo, TalvizoContext.getInstance().getPhoto());
        // The server holds exactly the bytes written to me.jpg.
        assertArrayEquals(bytes, server.file(TalvizoContext.getInstance().getPhoto()));
        assertEquals("女", TalvizoContext.getInstance().getGender());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        register("qian", "password1", "13800000004");
        ForgetCodeActivity activity = Robolectric.setupActivity(ForgetCodeActivity.class);
        text(activity, R.id.tel_num, "13800000004");
        TextView getCode = (TextView) activity.findViewById(R.id.get_identify_code);
        getCode.performClick();
        // The button is disabled while the SMS-code countdown runs.
        until(() -> !getCode.isEnabled());
        // Advances the main looper clock past the countdown, so it ends without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(getCode.isEnabled());
        // When the countdown ends, the button's label goes back to the identify_code string.
        assertEquals(app.getString(R.string.identify_code), getCode.getText().toString());

        // Uses the code the server issued for this phone number.
        text(activity, R.id.identify_code, server.smsCode("13800000004"));
        // Five characters, too few, so the submit is refused locally and the toast is checked
        // without waiting.
        text(activity, R.id.new_code, "short");
        activity.findViewById(R.id.submit).performClick();
        assertEquals("输入8位及以上密码", ShadowToast.getTextOfLatestToast());
        text(activity, R.id.new_code, "password2");
        activity.findViewById(R.id.submit).performClick();
        // Finishing marks that the server accepted the reset.
        until(activity::isFinishing);
        assertEquals("重置成功", ShadowToast.getTextOfLatestToast());
        // The new password works for a login through the real login screen.
        assertEquals(NewMainActivity.class.getName(), login("qian", "password2").getComponent().getClassName());
    }

    @Test
    public void userSettingsShowAndSaveTheProfile() throws Exception {
        register("sun", "password1", "13800000005");
        login("sun", "password1");
        // shownSettings waits until the profile has loaded from the server before any field is
        // read.
        UserSettingActivity activity = shownSettings();
        assertEquals("sun", activity.nameTxt.getText().toString());
        activity.nameTxt.setText("Sun Li");
        activity.findViewById(R.id.save).performClick();
        until(activity::isFinishing);
        // A new screen loads the profile again from the server, which proves the saved name was
        // stored there.
        UserSettingActivity again = shownSettings();
        assertEquals("Sun Li", again.nameTxt.getText().toString());
        // The birthday and phone come from what register() sent, so they also check that the load
        // fills every field.
        assertEquals("1990-05-06", again.chooseBirthday.getText().toString());
        assertEquals("13800000005", again.telNumTxt.getText().toString());
    }

    @Test
    public void anExpiredSessionIsToasted() throws Exception {
        register("li", "password1", "13800000006");
        login("li", "password1");
        // The server forgets this user's sessions, so the session saved at login is refused on the
        // next request.
        server.expireSessions("li");
        UserSettingActivity activity = Robolectric.setupActivity(UserSettingActivity.class);
        String expired = app.getString(R.string.network_authfailureerror);
        until(() -> ShadowToast.showedToast(expired));
        // Flushes any remaining queued work so the toast count below is final.
        idle();
        // The AuthErrorEvent's toast and the request's own error.
        assertEquals(2, ShadowToast.shownToastCount());
        // The profile area stays hidden because the profile never loaded.
        assertEquals(View.INVISIBLE, activity.userInfo.getVisibility());
    }

    private UserSettingActivity shownSettings() {
        UserSettingActivity activity = Robolectric.setupActivity(UserSettingActivity.class);
        // userInfo becomes visible only after the profile reply has been shown.
        until(() -> activity.userInfo.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Registers straight at the server, with the body RegisterRequest sends. */
    private void register(String userName, String password, String phone) throws Exception {
        // The same request object the app builds, so the body matches what the register screen
        // would post.
        RegisterRequest request = new RegisterRequest();
        // The display name is set to the user name.
        request.userName = request.name = userName;
        request.password = request.passwordAgain = password;
        request.phoneNum = phone;
        // A fixed gender and birthday. Other tests compare against "1990-05-06".
        request.gender = "男";
        request.birthday = "1990-05-06";
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.HTTP_URL_REGISTER).openConnection();
        connection.setDoOutput(true);
        // getResponseCode below sends the request and reads the answer, so the 200 check also
        // waits for the registration to finish.
        connection.getOutputStream().write(request.getPostBody().getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
    }

    /** Logs in through LoginActivity, closes it as Android would, and answers the screen it opened. */
    private Intent login(String userName, String password) {
        // A controller rather than setupActivity, so the screen can be taken through pause, stop
        // and destroy afterwards.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        text(activity, R.id.user_name, userName);
        text(activity, R.id.password, password);
        activity.findViewById(R.id.login_btn).performClick();
        // The login screen finishes itself only after a successful reply.
        until(activity::isFinishing);
        // Runs the rest of the lifecycle so the closed screen leaves no live listeners behind in
        // later steps.
        controller.pause().stop().destroy();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void text(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls through TestApp.until. Any checked exception it throws is rethrown as an
     * AssertionError, so lambdas stay simple and a timeout fails the test.
     */
    private static void until(Callable<Boolean> done) {
        try {
            TestApp.until(done);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
