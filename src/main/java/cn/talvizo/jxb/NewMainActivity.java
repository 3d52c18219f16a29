/*
 * Main screen of the app: it shows the last stored test result, the headset's Bluetooth state and
 * battery level, a pulsing wave animation, a side drawer of settings, and lets the user pick, crop
 * and upload a profile photo. Engine callbacks feed the battery level into currentBattery, which
 * onPrepareOptionsMenu turns into a toolbar icon, while Bluetooth states and upload replies arrive
 * through Otto @Subscribe methods. Photo changes run as a chain of activity results (pick or
 * shoot, then crop, then save to header.jpg, then upload, then setPhoto). A background
 * DataUploadTask, started in onCreate and interrupted in onDestroy, sends stored unsent results
 * one at a time, pausing after each until handleUploadTestingDataResponse wakes it.
 */
package cn.talvizo.jxb;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.event.bt.BTDeviceState;
import cn.talvizo.jxb.fivechess.animated.FiveChessActivity;
import cn.talvizo.jxb.mind.Exception.EngineSensorException;
import cn.talvizo.jxb.mind.engine.BinaWave;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.mind.engine.HrvPower;
import cn.talvizo.jxb.mind.engine.HrvValue;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.mind.event.SensorEventListener;
import cn.talvizo.jxb.network.BaseResponse;
import cn.talvizo.jxb.network.request.DeviceBindingRequest;
import cn.talvizo.jxb.network.request.HistoryDataRequest;
import cn.talvizo.jxb.network.request.LogoutRequest;
import cn.talvizo.jxb.network.request.SendDeviceTokenRequest;
import cn.talvizo.jxb.network.request.UploadTestingDataResponse;
import cn.talvizo.jxb.update.UpdateChecker;
import cn.talvizo.jxb.utils.Constants;
import cn.talvizo.jxb.utils.DownloadTestingDataUtils;
import cn.talvizo.jxb.utils.GetLevelUtils;
import cn.talvizo.jxb.utils.GetTestResultRequestUtils;
import cn.talvizo.jxb.utils.MakeCircleImage;
import cn.talvizo.jxb.utils.SPUtil;
import cn.talvizo.jxb.utils.ToastUtils;

import com.avast.android.dialogs.fragment.SimpleDialogFragment;
import com.avast.android.dialogs.iface.IPositiveButtonDialogListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import roboguice.RoboGuice;
import roboguice.inject.InjectView;

public class NewMainActivity extends EngineActivity implements View.OnClickListener, SensorEventListener, IPositiveButtonDialogListener {
    /**
     * Battery icon levels that getCurrentBattery produces and onPrepareOptionsMenu maps to
     * drawables: BATTERY_NO means no reading, then one step per ten percent up to BATTERY100.
     */
    public static final int BATTERY_NO = 0;
    public static final int BATTERY0 = 1;
    public static final int BATTERY10 = 2;
    public static final int BATTERY20 = 3;
    public static final int BATTERY30 = 4;
    public static final int BATTERY40 = 5;
    public static final int BATTERY50 = 6;
    public static final int BATTERY60 = 7;
    public static final int BATTERY70 = 8;
    public static final int BATTERY80 = 9;
    public static final int BATTERY90 = 10;
    public static final int BATTERY100 = 11;
    /**
     * Target ids for handleDevice; the same values travel as the "target" extra to
     * NoDeviceActivity and the "from" extra to MusicPlayActivity.
     */
    public static final int TESTING=0;
    public static final int YOGA=1;
    public static final int FIVE_CHESS=2;
    public static final int MUSIC=3;
    public static final int BRAIN_RELAX =4;
    ImageView headPhoto;
    /**
     * Server path of the uploaded photo, built from the upload reply and then stored in
     * TalvizoContext and SPUtil.
     */
    String photoName;
    /**
     * Injected by RoboGuice; used only when the user taps the version-update row.
     */
    @Inject
    UpdateChecker updateChecker;


    @InjectView(R.id.drawer_layout)
    DrawerLayout drawer;
    @InjectView(R.id.nav_view)
    NavigationView navigationView;
    @InjectView(R.id.push_notification)
    ImageView pushNotification;
    @InjectView(R.id.user_set)
    RelativeLayout userSet;
    @InjectView(R.id.version_update)
    RelativeLayout versionUpdate;
    @InjectView(R.id.system_info)
    RelativeLayout systemInfo;
    @InjectView(R.id.about_us)
    RelativeLayout aboutUs;
    @InjectView(R.id.sign_out)
    Button signOut;
    @InjectView(R.id.push_notification_level)
    RelativeLayout pushNotificationLevel;
    @InjectView(R.id.my_fans)
    RelativeLayout myFans;
    @InjectView(R.id.wave1)
    ImageView wave1;
    @InjectView(R.id.wave2)
    ImageView wave2;
    @InjectView(R.id.wave3)
    ImageView wave3;
    @InjectView(R.id.version_code_txt)
    TextView versionTxt;
    @InjectView(R.id.last_score)
    TextView lastScore;
    @InjectView(R.id.no_data)
    TextView noData;
    @InjectView(R.id.has_data)
    LinearLayout hasData;
    @InjectView(R.id.last_test_time)
    TextView lastTestTime;
    @InjectView(R.id.press_index)
    TextView pressIndex;
    @InjectView(R.id.fatigue_index)
    TextView fatigueIndex;
    @InjectView(R.id.quick_relax)
    LinearLayout quickRelax;
    @InjectView(R.id.brain_relax)
    LinearLayout brainRelax;
    @InjectView(R.id.video)
    LinearLayout video;
    /**
     * Bound to the device view id, although a click on it opens the history screen.
     */
    @InjectView(R.id.device)
    LinearLayout historyData;
    @InjectView(R.id.connect_bt)
    LinearLayout connectBt;
    @InjectView(R.id.bt_tips_txt)
    TextView btTipsTxt;
    /**
     * One set per wave view, so each of the three views runs its own copy of the same
     * scale-and-fade loop.
     */
    private AnimationSet aniSet1;
    private AnimationSet aniSet2;
    private AnimationSet aniSet3;
    /**
     * Posted with a delay from showWaveAnimation so the second and third waves start later than
     * the first, which staggers the ripple.
     */
    Runnable wave2Runnable=new Runnable() {
        @Override
        public void run() {
            wave2.startAnimation(aniSet2);
        }
    };
    Runnable wave3Runnable=new Runnable() {
        @Override
        public void run() {
            wave3.startAnimation(aniSet3);
        }
    };
    /**
     * Created in setPhoto, which onCreate reaches through initView, so it exists before onStart
     * posts the wave runnables and before onDestroy removes them; each later setPhoto call
     * replaces it.
     */
    Handler handler;
    Toolbar toolbar;
    /**
     * Time of the last back press that showed the exit toast; starts at 0, so the first press
     * always shows the toast.
     */
    private long preTime;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundResource(R.color.main_color);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(Gravity.START);
            }
        });
        // initView must run before onStart because it builds the animation sets and, through
        // setPhoto, the handler that showWaveAnimation uses.
        initView();
        initSetting();
        // Starts one upload thread per activity instance, when the screen is created. onDestroy
        // stops it.
        if (dataUploadTask == null) {
            dataUploadTask = new DataUploadTask();
            dataUploadThread = new Thread(dataUploadTask);
            dataUploadThread.start();
        }


    }


    /**
     * Builds one ripple: the view grows from 1x to 2.5x around its centre while fading from opaque
     * to almost invisible, over 3000 ms, repeating without end.
     */
    private AnimationSet getNewAnimationSet() {
        AnimationSet animationset = new AnimationSet(true);
        ScaleAnimation scaleanimation = new ScaleAnimation(1.0f, 2.5f, 1.0f, 2.5f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleanimation.setDuration(3000);
        scaleanimation.setRepeatCount(Animation.INFINITE);
        AlphaAnimation alphaanimation = new AlphaAnimation(1.0f, 0.0001f);
        alphaanimation.setRepeatCount(Animation.INFINITE);
        animationset.setDuration(3000);
        animationset.addAnimation(scaleanimation);
        animationset.addAnimation(alphaanimation);
        return animationset;
    }

    /**
     * Clearing the animations on stop and restarting them in onStart keeps the endless waves from
     * running while the screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        cancelWaveAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        showWaveAnimation();
    }

    /**
     * invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which re-reads the
     * battery from the engine; the test summary and Bluetooth hint are also reloaded because
     * another screen may have changed them.
     */
    @Override
    protected void onResume() {
        invalidateOptionsMenu();
        refreshTestDate();
        refreshState();
        super.onResume();
    }

    @Override
    protected void onPause() {
        invalidateOptionsMenu();
        super.onPause();
    }

    /**
     * Teardown: pending wave runnables are dropped, the upload thread is interrupted so its wait()
     * throws and run() returns, the engine is closed, and the Bluetooth service is closed and
     * stopped if one is bound.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(wave2Runnable);
        handler.removeCallbacks(wave3Runnable);
        dataUploadThread.interrupt();
        Engine.getInstance().close();
        if (mService != null) {
            mService.close();
            mService.stopSelf();
        }
    }


    /**
     * Registers this activity as the engine's SensorEventListener; of the callbacks below only
     * onBattery has a body.
     */
    @Override
    protected void initMind() {
        Engine.getInstance().setListener(this);
    }

    @Override
    protected void btDeviceConnected() {
        connectBt.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets every view of the battery: the engine's level is set to -1 because
     * onPrepareOptionsMenu recomputes currentBattery from it, and any negative value maps to
     * BATTERY_NO.
     */
    @Override
    protected void btDeviceDisConnected() {
        currentBattery = 0;
        Engine.getInstance().setDeviceBattery(-1);
        invalidateOptionsMenu();
        connectBt.setVisibility(View.VISIBLE);
        btTipsTxt.setText(R.string.bt_device_not_found);

    }

    /**
     * After the base class handles the new service connection, the inherited isStartEngine flag is
     * cleared.
     */
    @Override
    protected void serviceConnected() {
        super.serviceConnected();
        isStartEngine = false;

    }

    /**
     * An open drawer is closed first; otherwise leaving needs two presses within 2000 ms.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Example: a press at 10000 ms shows the toast and stores 10000; a press at 11500
            // gives 1500, which is not over 2000, so the activity closes; a press at 12500 instead
            // would show the toast again.
            long curTime = System.currentTimeMillis();
            if (curTime - preTime > 2000) {
                ToastUtils.showShort(this, "再按一次退出减压宝");
                preTime = curTime;
            } else {
                super.onBackPressed();
            }

        }
    }

    /**
     * 初始化views
     */
    private void initView() {
        // The version label is a fixed string. The head photo and user name sit in the navigation
        // header view 0. Every clickable view routes to onClick in this class.
        versionTxt.setText("v1.6.0");
        headPhoto = (ImageView) navigationView.getHeaderView(0).findViewById(R.id.head_photo);
        headPhoto.setOnClickListener(this);
        ((TextView) navigationView.getHeaderView(0).findViewById(R.id.user_name)).setText(TalvizoContext.getInstance().getName());
        userSet.setOnClickListener(this);
        pushNotificationLevel.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        versionUpdate.setOnClickListener(this);
        systemInfo.setOnClickListener(this);
        signOut.setOnClickListener(this);
        quickRelax.setOnClickListener(this);
        lastScore.setOnClickListener(this);
        myFans.setOnClickListener(this);
        brainRelax.setOnClickListener(this);
        video.setOnClickListener(this);
        historyData.setOnClickListener(this);
        connectBt.setOnClickListener(this);
        // The push switch starts in the stored state; onClick flips it later.
        pushNotification.setActivated(TalvizoContext.getInstance().isPushNotification());
        aniSet1 = getNewAnimationSet();
        aniSet2 = getNewAnimationSet();
        aniSet3 = getNewAnimationSet();
        refreshTestDate();
        setPhoto();
    }

    private void showWaveAnimation() {
        wave1.startAnimation(aniSet1);
        handler.postDelayed(wave2Runnable, 1 * 1000);
        handler.postDelayed(wave3Runnable, 2 * 1000);
    }

    private void cancelWaveAnimation() {
        wave1.clearAnimation();
        wave2.clearAnimation();
        wave3.clearAnimation();
    }

    private void refreshState() {
        if (mService != null) {
            // Only the disconnected and connected states update the UI; any other state, or a
            // missing service, leaves the hint as it is.
            switch (mService.getConnectState()) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    btDeviceDisConnected();
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    btDeviceConnected();
                    break;

            }
        }

    }

    private void refreshTestDate() {

        // i survives the loop so the check after it can tell whether any record was shown: the
        // loop breaks at the first record that parses, and skips records that fail.
        int i = 0;
        int dataSize = DatabaseManager.getInstance(this).getLastTestingResult(0).size();
        for (; i < dataSize; i++) {
            hasData.setVisibility(View.VISIBLE);
            noData.setVisibility(View.INVISIBLE);
            TrainingResult trainingResult;

            try {
                // The list is queried again on each pass rather than held in a local variable.
                trainingResult = DownloadTestingDataUtils.getTrainingResult(DatabaseManager.getInstance(this).getLastTestingResult(0).get(i).getData());
            } catch (Exception e) {
              continue;
            }
            int stress = trainingResult.getStress();
            int tired = trainingResult.getScore();
            fatigueIndex.setText(GetLevelUtils.tiredLevel(tired));
            pressIndex.setText(GetLevelUtils.stressLevel(stress));
            // The level text comes back as a string holding 1 to 4; for stress, 1 and 2 are shown
            // in black, 3 in the warning colour and 4 in the fatal colour, and any other number
            // leaves the colour unchanged.
            switch (Integer.parseInt(GetLevelUtils.tiredResult(stress))) {
                case 1:
                    pressIndex.setTextColor(Color.BLACK);
                    break;
                case 2:
                    pressIndex.setTextColor(Color.BLACK);
                    break;
                case 3:
                    pressIndex.setTextColor(getResources().getColor(R.color.result_color_warning));
                    break;
                case 4:
                    pressIndex.setTextColor(getResources().getColor(R.color.result_color_fatal));
                    break;
            }
            // For fatigue, 1 and 2 use the good colour instead of black; the warning and fatal
            // levels match the stress colours.
            switch (Integer.parseInt(GetLevelUtils.tiredResult(tired))) {
                case 1:
                    fatigueIndex.setTextColor(getResources().getColor(R.color.result_color_good));
                    break;
                case 2:
                    fatigueIndex.setTextColor(getResources().getColor(R.color.result_color_good));
                    break;
                case 3:
                    fatigueIndex.setTextColor(getResources().getColor(R.color.result_color_warning));
                    break;
                case 4:
                    fatigueIndex.setTextColor(getResources().getColor(R.color.result_color_fatal));
                    break;
            }
            long timeDistance = System.currentTimeMillis() - trainingResult.getStartTime();
            // Whole days since the test started, using integer division: 36 hours is 129600000 ms,
            // and 129600000 / 24 / 3600 / 1000 = 1, so it shows 1.
            lastTestTime.setText(String.format(getString(R.string.last_score), String.valueOf(timeDistance / 24 / 3600 / 1000)));
            break;
        }
               // Reached with i equal to dataSize when the list is empty or no record could be
               // parsed, which also hides the summary that the loop may already have shown.
               if(i>=dataSize){
                    noData.setVisibility(View.VISIBLE);
                    hasData.setVisibility(View.INVISIBLE);
                }


    }

    /**
     * 设置头像
     */
    private void setPhoto() {
        // Picasso loads the photo from the photo base URL plus the stored path and falls back to
        // the woman drawable on error, so the view gets a drawable either way.
        RoboGuice.getInjector(this)
                .getInstance(Picasso.class)
                .load(Constants.HTTP_URL_LOAD_PHOTO + TalvizoContext.getInstance().getPhoto())
                .error(R.drawable.woman)
                .into(headPhoto);
        Log.d("TAG", "head photo:" + Constants.HTTP_URL_LOAD_PHOTO + TalvizoContext.getInstance().getPhoto());
        handler = new Handler();
        // Picasso fills the view asynchronously, so this runnable re-posts itself on each pass of
        // the main loop until headPhoto has a drawable, then puts a round copy of it in the
        // toolbar as the drawer button.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (headPhoto.getDrawable() == null) {
                    handler.post(this);
                } else {
                    toolbar.setNavigationIcon(MakeCircleImage.circleImage(headPhoto.getDrawable()));
                    handler.removeCallbacks(this);
                }
            }
        });

    }

    /**
     * 初始化和推送相关的设置
     */
    private void initSetting() {
        // When push is on, the device registers with PushAgent and the callback sends any
        // non-empty registration id to the server; when off, push is disabled.
        if (TalvizoContext.getInstance().isPushNotification()) {
            PushAgent.getInstance(this).enable(new IUmengRegisterCallback() {

                @Override
                public void onRegistered(String registrationId) {
                    if (!TextUtils.isEmpty(registrationId))
                        new SendDeviceTokenRequest(registrationId).request();
                }
            });

        } else {
            PushAgent.getInstance(this).disable();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The help item opens the bundled help page in the app's WebView; every item, the battery
        // icon included, returns true as handled.
        if (item.getItemId() == R.id.help) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("link_url", "file:///android_asset/help/help.html");
            startActivity(intent);
        }

        return true;
    }

    int currentBattery = 0;

    /**
     * The first item of menu_main is treated as the battery icon. currentBattery is recomputed
     * from the engine's last level each time, so a value set elsewhere only lasts until the next
     * menu refresh.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        getCurrentBattery(Engine.getInstance().getDeviceBattery());

        switch (currentBattery) {
            case BATTERY100:
                menu.getItem(0).setIcon(R.drawable.battery10);
                break;
            case BATTERY90:
                menu.getItem(0).setIcon(R.drawable.battery9);
                break;
            case BATTERY80:
                menu.getItem(0).setIcon(R.drawable.battery8);
                break;
            case BATTERY70:
                menu.getItem(0).setIcon(R.drawable.battery7);
                break;
            case BATTERY60:
                menu.getItem(0).setIcon(R.drawable.battery6);
                break;
            case BATTERY50:
                menu.getItem(0).setIcon(R.drawable.battery5);
                break;
            case BATTERY40:
                menu.getItem(0).setIcon(R.drawable.battery4);
                break;
            case BATTERY30:
                menu.getItem(0).setIcon(R.drawable.battery3);
                break;
            case BATTERY20:
                menu.getItem(0).setIcon(R.drawable.battery2);
                break;
            case BATTERY10:
                menu.getItem(0).setIcon(R.drawable.battery1);
                break;
            case BATTERY0:
                menu.getItem(0).setIcon(R.drawable.battery0);
                break;
            case BATTERY_NO:
                menu.getItem(0).setIcon(R.drawable.battery_no);
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.user_set:

                intent = new Intent(this, UserSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.push_notification_level:
                // The toggle state is flipped first and then read back, so PushAgent,
                // TalvizoContext and SPUtil all receive the new value; re-enabling here passes no
                // callback, so no token is sent from this path.
                pushNotification.setActivated(!pushNotification.isActivated());
                if (pushNotification.isActivated()) {
                    PushAgent.getInstance(this).enable();
                } else {
                    PushAgent.getInstance(this).disable();
                }
                TalvizoContext.getInstance().setPushNotification(pushNotification.isActivated());
                SPUtil.setPushNotification(this, pushNotification.isActivated());
                break;
            case R.id.my_fans:
                intent = new Intent(this, MyFollowersActivity.class);
                startActivity(intent);
                break;
            case R.id.about_us:
                intent = new Intent(this, AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.version_update:
                updateChecker.check(true);
                break;
            case R.id.system_info:
                intent = new Intent(this, SystemInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.sign_out:
                // quit only clears the session and finishes this screen when the user is logged
                // in; the login screen is started in either case.
                ToastUtils.showShort(this, "退出");
                quit();
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.connect_bt:
                // Scanning starts in the Bluetooth service; its progress returns as BTDeviceState
                // events handled in handleState.
                if (mService != null) {
                    mService.scanLeDevice(true);
                }
                break;
            case R.id.last_score:
                handleDevice(TESTING);
                break;
            case R.id.quick_relax:
                handleDevice(YOGA);
                break;
            case R.id.brain_relax:
                handleDevice(BRAIN_RELAX);
                break;
            case R.id.video:
                ToastUtils.showLong(this, "即将上线，敬请期待!");

                break;
            case R.id.device:
                intent = new Intent(this, NewHistoryDataActivity.class);
                startActivity(intent);
                break;
            case R.id.head_photo:
                // The dialog is shown under the tag "select_image", which the three button
                // handlers below use to find and dismiss it.
                MergeDialogFragment fragment = MergeDialogFragment.newInstance(R.layout.fragment_choose_image);

                fragment.show(getSupportFragmentManager(), "select_image");
                break;
        }

    }

    private void handleDevice(int targetId) {
        // Without a connected device the user is sent
        // to NoDeviceActivity. The exception is a VIP user choosing MUSIC or BRAIN_RELAX, who goes
        // straight to the target.
        if ((mService == null || mService.getConnectState() != BluetoothProfile.STATE_CONNECTED) && (!TalvizoContext.getInstance().isVip() || (targetId != MUSIC && targetId != BRAIN_RELAX))) {
            // Example: a non-VIP user with no connected device who picks BRAIN_RELAX reaches this
            // screen with skip true; a VIP without a device who picks TESTING gets skip false.
            Intent noDeviceIntent = new Intent(this, NoDeviceActivity.class);
            noDeviceIntent.putExtra("target", targetId);
            noDeviceIntent.putExtra("is_vip", TalvizoContext.getInstance().isVip());
            switch (targetId) {
                case MUSIC:
                    noDeviceIntent.putExtra("skip", true);
                    break;
                case BRAIN_RELAX:
                    noDeviceIntent.putExtra("skip", true);
                    break;
                default:
                    noDeviceIntent.putExtra("skip", false);
                    break;
            }
            startActivity(noDeviceIntent);
        } else {
            // Reached with a connected device, or by a VIP choosing MUSIC or BRAIN_RELAX; both
            // music targets open MusicPlayActivity and tell it which one through the "from" extra.
            switch (targetId) {
                case TESTING:
                    Intent intent = new Intent(this, TestingActivity.class);
                    startActivity(intent);
                    break;
                case FIVE_CHESS:
                    startActivity(new Intent(this, FiveChessActivity.class));
                    break;
                case YOGA:
                    Intent yogaIntent = new Intent(this, YogaActivity.class);
                    startActivity(yogaIntent);
                    break;
                case MUSIC:
                    Intent musicIntent = new Intent(this, MusicPlayActivity.class);
                    musicIntent.putExtra("from", targetId);
                    startActivity(musicIntent);
                    break;
                case BRAIN_RELAX:
                    Intent relaxIntent = new Intent(this, MusicPlayActivity.class);
                    relaxIntent.putExtra("from", targetId);
                    startActivity(relaxIntent);
                    break;
            }

        }
    }

    private void quit() {
        // The logout request is sent before local state is dropped. The login flag, user data and
        // database are then cleared, and this activity finishes.
        if (TalvizoContext.getInstance().isLogin()) {
            new LogoutRequest().request();
            TalvizoContext.getInstance().setIsLogin(false);
            TalvizoContext.getInstance().clearUserData();
            DatabaseManager.getInstance(this).close();

            finish();
        }
    }

    //选择图片
    public void selectImageIntent() {
        // Request code 0: the picked image comes back in onActivityResult, which sends its URI to
        // the cropper.
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 0);
    }

    //拍照
    public void takePhotoIntent() {
        // Request code 1: the camera writes to header.jpg in the app's external files directory;
        // the result carries no image, so onActivityResult reads that same file.
        if (isSdcardExisting()) {
            Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
            takePhotoIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
            startActivityForResult(takePhotoIntent, 1);

        } else {
            Toast.makeText(NewMainActivity.this, "请插入sd卡", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * The single header.jpg path is shared by the camera output, the saved crop and the upload, so
     * each new photo overwrites the last.
     */
    public Uri getImageUri() {
        File file = new File(getExternalFilesAbsolutePath(this), "header.jpg");
        return Uri.fromFile(file);
    }


    public boolean isSdcardExisting() {
        final String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    /**
     * 检测SDCARD是否可用
     */
    private boolean isSdcardValid() {
        // Same check as isSdcardExisting: storage counts only when its state is MEDIA_MOUNTED.
        String sdcardState = Environment.getExternalStorageState();
        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 返回SDCARD当前用户的包名文件路径
     */
    private String getExternalFilesAbsolutePath(Context context) {
        // Uses the app's external files directory when storage is mounted and the directory
        // exists, otherwise a fixed path under /sdcard.
        File file = context.getExternalFilesDir(null);
        String out = "";
        if (isSdcardValid() && file != null) {
            out = file.getAbsolutePath();
        } else {
            out = "/sdcard/Android/data/psychology/files";
        }
        return out;
    }

    public void selectImageBtnClick(View v) {
        // The View parameter fits the signature Android uses for layout onClick handlers; the
        // dialog tagged "select_image" must be showing, since the fragment is dismissed without a
        // null check.
        MergeDialogFragment fragment = (MergeDialogFragment) getSupportFragmentManager().findFragmentByTag("select_image");
        fragment.dismiss();
        selectImageIntent();
    }

    public void takePhotoBtnClick(View v) {
        MergeDialogFragment fragment = (MergeDialogFragment) getSupportFragmentManager().findFragmentByTag("select_image");
        fragment.dismiss();
        takePhotoIntent();
    }

    public void cancelBtnClick(View v) {
        MergeDialogFragment fragment = (MergeDialogFragment) getSupportFragmentManager().findFragmentByTag("select_image");
        fragment.dismiss();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and only those are passed on to the superclass.
        // Codes 0 and 1 go to the cropper; code 2 is the cropped bitmap.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    resizeImage(data.getData());
                    break;
                case 1:
                    if (isSdcardExisting()) {
                        resizeImage(getImageUri());
                    } else {
                        Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();

                    }
                    break;
                case 2:
                    if (data != null) {
                        showResizeImage(data);
                    }
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    //调用系统剪辑功能
    public void resizeImage(Uri uri) {
        // Asks the system crop activity for a square (1:1) 150 by 150 crop returned inline as the
        // "data" extra, which showResizeImage reads when request code 2 returns.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }

    //显示剪辑完成的图片
    private void showResizeImage(Intent data) {
        // The crop is set as the view's background, written to header.jpg as a quality-100 JPEG,
        // and then uploaded; the upload runs whether or not the write succeeded.
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");

            Drawable drawable = new BitmapDrawable(photo);
            headPhoto.setBackground(drawable);
            try (FileOutputStream fos = new FileOutputStream(new File(getExternalFilesAbsolutePath(this), "header.jpg"))) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] buffer = baos.toByteArray();
                fos.write(buffer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            uploadImage();
        }
    }

    //上传头像
    public void uploadImage() {
        // Multipart form upload: part "mFile" holds header.jpg and part "user_id" the current
        // user; the session id goes in a cookie header.
        File file = new File(getExternalFilesAbsolutePath(this), "header.jpg");
        OkHttpClient okHttpClient = new OkHttpClient();
        Log.d("tag", "user_id=" + TalvizoContext.getInstance().getUserId());
        RequestBody requestBody = new MultipartBuilder()
                .type(MultipartBuilder.FORM)
                .addPart(
                        Headers.of("Content-Disposition", "form-data; name=\"mFile\"; filename=\"header.jpg\""),
                        RequestBody.create(MediaType.parse("image/jpg"), file))
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"user_id\""),
                        RequestBody.create(null, TalvizoContext.getInstance().getUserId()))
                .build();
        Request request = new Request.Builder()
                .header("Cookie", "PRESSROUTERPHPSESSID=" + TalvizoContext.getInstance().getSessionId()).url(Constants.HTTP_URL_RESET_PHOTO)
                .post(requestBody)
                .build();
        Call call = okHttpClient.newCall(request);
        // enqueue runs the call on OkHttp's own thread, so the reply is parsed back on the UI
        // thread before views and stored state change; a failure is only logged.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("tag", "error");
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String jsonString = response.body().string();
                Log.d("tag", jsonString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // The server returns only the file name under data.imagename; the
                            // upload folder prefix is added here, and setPhoto reloads the image
                            // from the new path.
                            photoName = "/public/upload/users/" + jsonObject.getJSONObject("data").getString("imagename");
                            TalvizoContext.getInstance().setPhoto(photoName);
                            SPUtil.setPhoto(NewMainActivity.this, photoName);
                            Log.d("TAG", "image_name=" + photoName);
                            setPhoto();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("TAG", "json:" + e.toString());
                        }
                    }
                });
            }
        });
    }


    /**
     * Otto subscriber for headset search states; the three error or search states show the connect
     * bar with a matching hint.
     */
    @Subscribe
    public void handleState(BTDeviceState.STATE state) {
        switch (state) {
            case DEVICE_STATE_ERROR:
                connectBt.setVisibility(View.VISIBLE);
                btTipsTxt.setText(R.string.bt_device_error);
                break;
            case DEVICE_NOT_FOUND:
                connectBt.setVisibility(View.VISIBLE);
                btTipsTxt.setText(R.string.bt_device_not_found);
                break;
            case DEVICE_SEARCHING:
                connectBt.setVisibility(View.VISIBLE);
                btTipsTxt.setText(R.string.bt_device_searching);
                break;
            case FIND_OTHER_DEVICE:
                // The "choose_device" tag keeps repeated FIND_OTHER_DEVICE events from stacking
                // dialogs; its positive button leads to onPositiveButtonClicked.
                SimpleDialogFragment dialogFragment = (SimpleDialogFragment) getSupportFragmentManager().findFragmentByTag("choose_device");
                if (dialogFragment == null) {
                    SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
                            .setMessage(R.string.bt_find_other_device)
                            .setPositiveButtonText(R.string.bt_connect)
                            .setNegativeButtonText(R.string.cancel)
                            .setTag("choose_device")
                            .show();
                } else {
                    Log.d(TAG, "show boolean : " + dialogFragment.getShowsDialog());
                }
                break;
        }
    }


    /**
     * Engine callbacks from here to onHRVValidation have no body, so those events are ignored on
     * this screen.
     */
    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onEngineState(int stage, int timeStamp, int runState) {

    }

    @Override
    public void onPsychologyState(int runtime, int event, int info) {

    }

    @Override
    public void onPsychologyChart(int runtime, int psychologyEvent, int value) {

    }

    @Override
    public void onLightData(int light) {

    }

    @Override
    public void onHrvData(int timeStamp, HrvValue hrvValue, HrvPower hrvPower) {

    }

    @Override
    public void onHeartRateData(int timeStamp, int hr) {

    }

    @Override
    public void onPressureData(int timeStamp, int pressure) {

    }

    @Override
    public void onRelaxData(int timeStamp, int coherence) {

    }

    @Override
    public void onHRVValidation(int hrvState, int isQualified, int progress) {

    }

    @Override
    public void onBattery(int battery) {
        Log.v(TAG, "battery:" + battery);
        try {
            // Each battery report also sends the headset's serial number to the server to bind the
            // device; if the engine has no sensor, the error is printed and the battery is still
            // updated.
            new DeviceBindingRequest(Engine.getInstance().getDeviceUtils().getSerialNumber()).request();
        } catch (EngineSensorException e) {
            e.printStackTrace();
        }
        getCurrentBattery(battery);
        // The menu refresh is posted with runOnUiThread so it runs on the UI thread, where
        // onPrepareOptionsMenu re-reads the level from the engine.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                invalidateOptionsMenu();
            }
        });
    }

    /**
     * Buckets a percentage into steps centred on multiples of ten: 47 is not below 45 but is below
     * 55, so it becomes BATTERY50 and the battery5 icon; 3 becomes BATTERY0; 95 and above become
     * BATTERY100; any negative value means no reading.
     */
    private void getCurrentBattery(int battery) {
        if (battery < 0) {
            currentBattery = BATTERY_NO;
        } else if (battery < 5) {
            currentBattery = BATTERY0;
        } else if (battery < 15) {
            currentBattery = BATTERY10;
        } else if (battery < 25) {
            currentBattery = BATTERY20;
        } else if (battery < 35) {
            currentBattery = BATTERY30;
        } else if (battery < 45) {
            currentBattery = BATTERY40;
        } else if (battery < 55) {
            currentBattery = BATTERY50;
        } else if (battery < 65) {
            currentBattery = BATTERY60;
        } else if (battery < 75) {
            currentBattery = BATTERY70;
        } else if (battery < 85) {
            currentBattery = BATTERY80;
        } else if (battery < 95) {
            currentBattery = BATTERY90;
        } else {
            currentBattery = BATTERY100;
        }
    }


    @Override
    public void onMusicSwitched(int currentMusicCmd, int currentMusicTableID, String currentMusicName) {

    }

    /**
     * Like the other engine callbacks, training results, music switches and binaural waves are
     * ignored here.
     */
    @Override
    public void onTrainingResult(TrainingResult result) {

    }

    @Override
    public void onBinaWave(int leftOrRight, BinaWave binaWave) {

    }

    /**
     * Created once in onCreate; besides being the task it serves as the lock that the upload
     * thread and handleUploadTestingDataResponse use for wait and notify.
     */
    private DataUploadTask dataUploadTask;
    private Thread dataUploadThread;

    @Override
    public void onPositiveButtonClicked(int requestCode) {
        // Connects to the found device with the strongest signal: entries are sorted by RSSI
        // ascending and the last is taken, so of -80 and -45 the -45 device wins; with none found
        // nothing happens. This needs the Bluetooth service to be bound.
        Map<BluetoothDevice, Integer> maps = mService.getDevRssiValues();

        if (maps.size() != 0) {
            List<Map.Entry<BluetoothDevice, Integer>> entryList = new ArrayList<>(maps.entrySet());
            Collections.sort(entryList, new Comparator<Map.Entry<BluetoothDevice, Integer>>() {
                @Override
                public int compare(Map.Entry<BluetoothDevice, Integer> lhs, Map.Entry<BluetoothDevice, Integer> rhs) {
                    return lhs.getValue() - rhs.getValue();
                }
            });
            mService.connect(entryList.get(entryList.size() - 1).getKey().getAddress());
        }
    }

    /**
     * Shared by the upload thread, which sets the record being sent, and the response subscriber,
     * which marks it uploaded on success and clears it.
     */
    private TestingResult uploadingTestingResult;

    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
        try {
            if (response.result == BaseResponse.Result.SUCCESS && response.errorCode == 200) {
                if (uploadingTestingResult != null) {
                    uploadingTestingResult.setIsUpload(true);
                    DatabaseManager.getInstance(this).updateTestingResult(uploadingTestingResult);
                    uploadingTestingResult = null;
                }
            }
            synchronized (dataUploadTask) {
                dataUploadTask.notify();
            }
        } catch (Exception e) {
        }
    }

    /**
     * One pass over the records that the database reports as not uploaded; the thread ends after
     * the last record or when interrupted.
     */
    class DataUploadTask implements Runnable {
        @Override
        public void run() {
            try {
                // Errors from a single record are dropped so the next record is still tried; an
                // error here while loading the list ends the pass.
                List<TestingResult> testingResults = DatabaseManager.getInstance(NewMainActivity.this).getNonUploadedData();
                for (int i = 0; i < testingResults.size(); i++) {
                    try {
                        uploadingTestingResult = testingResults.get(i);
                        // Parsing comes first because a record with no sensor data has nothing to
                        // send and is marked uploaded without a request.
                        TrainingResult trainingResult = HistoryDataRequest.parseJsonData(new JSONObject(uploadingTestingResult.getData()), false);
                        if (trainingResult.getSensorData() == null) {
                            //如果该id下没有附带data，将其修改为已经上传
                            uploadingTestingResult.setIsUpload(true);
                            DatabaseManager.getInstance(NewMainActivity.this).updateTestingResult(uploadingTestingResult);

                        } else {
                            //有附带data
                            // Hands off to handleUploadTestingDataResponse. Only one upload
                            // request is in flight at a time, and this thread blocks here until a
                            // response arrives and calls notify() on dataUploadTask. The request
                            // is sent holding the lock, so that notify() cannot come before wait().
                            synchronized (dataUploadTask) {
                                GetTestResultRequestUtils.getUploadDataRequestFromExistingTrainingResult(trainingResult, uploadingTestingResult.getTestType()).request();
                                dataUploadTask.wait();
                            }
                        }
                    } catch (InterruptedException e) {
                        return; // the screen is destroyed
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
