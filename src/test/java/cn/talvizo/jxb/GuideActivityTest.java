/*
 * Covers GuideActivity's two start paths. On a first run it shows a three-page pager, copies the
 * mind and game packs to external storage and sets TalvizoContext's resource root. It opens
 * LoginActivity only after the permission request from the last page is granted. When
 * SPUtil.setIsFirst has been set to true, it goes straight to SplashActivity, which opens
 * LoginActivity once its delay has passed.
 */
package cn.talvizo.jxb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import cn.talvizo.jxb.utils.SPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void firstRunShowsThePagesCopiesThePacksAndOpensLoginOnceGranted() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.guide_pager);
        // The guide has exactly three pages.
        assertEquals(3, pager.getAdapter().getCount());
        File root = new File(Environment.getExternalStorageDirectory(), "talvizo/psy/ms");
        // The packs are copied during setup, so they exist before any page is touched.
        assertTrue(new File(root, "mind/mind.pk").length() > 0);
        assertTrue(new File(root, "game/game.pk").length() > 0);
        assertEquals(root, new File(TalvizoContext.getInstance().getResourceRootPath()));

        // Jumps to the last page without animation so its view is laid out at index 2.
        pager.setCurrentItem(2, false);
        pager.getChildAt(2).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // Clears anything started earlier, so the next started activity checked is the one that
        // follows the grant.
        shadowOf(guide).clearNextStartedActivities();
        // The grant has to be recorded in the shadow application as well as delivered to the
        // callback, or a later permission check would still fail.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void laterRunGoesThroughTheSplashToLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // With this flag true, GuideActivity skips the pages and starts the splash.
        SPUtil.setIsFirst(app, true);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Intent splash = shadowOf(guide).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(guide.isFinishing());

        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        // Moves the clock two seconds so the splash's delayed start of LoginActivity runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
