/*
 * Shows a three-page image guide, then leaves for LoginActivity when the user taps the last page
 * or swipes past it. Both exits call requestPermission, which goes through the Let aspect to ask
 * for coarse location and storage read permissions. Only after that does
 * requestPermission_aroundBody0 open login, set the first-run flag and finish. Swiping past the
 * end is detected through the ViewPager's private right-edge glow, read by reflection. onCreate
 * also prepares resource folders on external storage.
 */
package cn.talvizo.jxb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EdgeEffect;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.talvizo.jxb.utils.FileUtils;
import cn.talvizo.jxb.utils.SPUtil;

import com.canelmas.let.AskPermission;
import com.canelmas.let.Let;
import com.canelmas.let.LetAspect;

import java.io.File;
import java.lang.reflect.Field;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener {

    /**
     * Describes the execution of requestPermission. The static initializer builds it once, and
     * requestPermission uses it to make each join point.
     */
    private static JoinPoint.StaticPart ajc$tjp_0;

    /**
     * Page backgrounds, indexed by pager position; the length must match getCount's fixed 3.
     */
    private Integer[] mImageIds = {
            R.drawable.guide1,
            R.drawable.guide2,
            R.drawable.guide3
    };

    ViewPager guidePager;

    RadioGroup dots;

    /**
     * The pager's own right overscroll effect, or null if the reflection in onCreate fails; while
     * it is null, swiping past the last page does nothing.
     */
    EdgeEffect rightEdge;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("GuideActivity.java", GuideActivity.class);
        ajc$tjp_0 = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "requestPermission", "cn.talvizo.jxb.GuideActivity", "", "", "", "void"), 160);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences talvizoPreferences = getSharedPreferences("setting", MODE_PRIVATE);
        boolean notFirstRun = talvizoPreferences.getBoolean("not_first", false);
        if (notFirstRun) {
            startActivity(new Intent(this, SplashActivity.class));
            SPUtil.setIsFirst(this, true);
            finish();
        }
        setContentView(R.layout.activity_guide);
        GuidePagerAdapter adapter = new GuidePagerAdapter(this);
        guidePager = (ViewPager) findViewById(R.id.guide_pager);
        dots = (RadioGroup) findViewById(R.id.dots);
        guidePager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page instantiated after the first layout.
        guidePager.setOffscreenPageLimit(3);
        try {
            // mRightEdge is private to ViewPager, and getDeclaredField searches only the exact
            // runtime class.
            Field field=guidePager.getClass().getDeclaredField("mRightEdge");
            if(field!=null) {
                field.setAccessible(true);
                rightEdge = (EdgeEffect) field.get(guidePager);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        guidePager.addOnPageChangeListener(this);
        ((RadioButton) dots.getChildAt(0)).setChecked(true);
        initResource();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Assumes one RadioButton child per page, in page order; checking one unchecks the rest of the
     * group.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) dots.getChildAt(position)).setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // An unfinished right edge effect means the overscroll glow is still showing, because the
        // user pulled left on the last page, so this is treated like tapping it.
        if(rightEdge!=null&&!rightEdge.isFinished()) {
            requestPermission();
        }
    }

    private class GuidePagerAdapter extends PagerAdapter {

        Context ctx;

        public GuidePagerAdapter(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(ctx);
            imageView.setBackgroundResource(mImageIds[position]);
            // Only the last page, index 2, gets a click handler that leaves the guide.
            if (position == 2) {
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestPermission();
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * Creates talvizo/psy/ms under the SD card path with mind and game subfolders, and records the
     * root in TalvizoContext. mind.pk and game.pk are copied from assets only when missing, so
     * existing copies are kept.
     */
    private void initResource(){
        File rootDir = new File(FileUtils.getSDCardPath(), "talvizo/psy/ms");
        if (!rootDir.exists()){
            rootDir.mkdirs();
        }
        TalvizoContext.getInstance().setResourceRootPath(rootDir.getAbsolutePath());
        File mindDir = new File(rootDir,"mind");
        if (!mindDir.exists()) {
            mindDir.mkdir();
        }
        File gameDir = new File(rootDir,"game");
        if (!gameDir.exists()) {
            gameDir.mkdir();
        }
        if (!FileUtils.isFileExist(mindDir.getAbsolutePath() + "/mind.pk")) {
            FileUtils.copyAssets(this, mindDir.getAbsolutePath(), "mind.pk");
        }
        if (!FileUtils.isFileExist(gameDir.getAbsolutePath() + "/game.pk")) {
            FileUtils.copyAssets(this, gameDir.getAbsolutePath(), "game.pk");
        }
    }

    // Body of requestPermission, run by the Let aspect once the permissions are handled
    static final void requestPermission_aroundBody0(GuideActivity activity, JoinPoint point) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        SPUtil.setIsFirst(activity, true);
        activity.finish();
    }

    /**
     * Callers never run the body directly: this packs the activity and a new join point into a
     * closure and hands it to LetAspect, which checks the two annotated permissions.
     */
    @AskPermission({Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE})
    public void requestPermission() {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
            LetAspect aspect = LetAspect.aspectOf();
            Object[] state = {this, point};
            aspect.annotatedMethods(new GuideActivity$AjcClosure1(state).linkClosureAndJoinPoint(69904), this);
        } catch (Throwable throwable) {
            // rethrow$ lets any checked throwable from the aspect escape without a throws clause.
            throw rethrow$(throwable);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes permission results to Let so the request started by requestPermission can
        // continue.
        Let.handle(this, requestCode, permissions, grantResults);
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
