package cn.talvizo.jxb;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void emptyUserNameOrPasswordIsToldBeforeAnyRequest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.forbid_userId_empty), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.user_name)).setText("lin");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.forbid_userPsd_empty), ShadowToast.getTextOfLatestToast());
    }
}
