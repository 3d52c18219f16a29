package cn.talvizo.jxb;

import static cn.talvizo.jxb.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Toast;

import cn.talvizo.jxb.network.request.UploadTestingDataRequest;
import cn.talvizo.stub.server.ApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestUploadDataActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        ApiServer.shared();
    }

    @Test
    public void anUploadErrorClosesTheLoadingDialogAndIsToasted() throws Exception {
        TalvizoApplication app = TestApp.fresh();
        TestUploadDataActivity activity = Robolectric.setupActivity(TestUploadDataActivity.class);
        activity.showLoadingDialog();
        // Not logged in: the server answers 401, and the response comes back as an error.
        new UploadTestingDataRequest().request();
        until(() -> ShadowToast.shownToastCount() == 2);
        // The first (long) toast is BaseActivity's auth notice; the activity's own is the short one.
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals(app.getString(R.string.network_authfailureerror), ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("loading_dialog"));
    }
}
