/*
 * Runs a timed music session through the shared Engine singleton and shows its progress, heart
 * rate and sensor status. onCreate builds the view, and initMind then sets up the engine: the
 * program, the listener, the mind types, the foreground track list (table 0) and the background
 * sounds (table 1). Button taps send requests to the engine, and the engine's SensorEventListener
 * callbacks report back; the UI-touching ones post their work with runOnUiThread. A training
 * result is saved locally, uploaded, and the Otto-delivered response then either opens the report
 * screen or leaves. Mode, guide and background choices are kept in two sets, one for BRAIN_RELAX
 * and one for every other from value, both in the context singleton and in SPUtil preferences.
 */
package cn.talvizo.jxb;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.talvizo.jxb.bean.EnvironmentData;
import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.mind.Exception.EngineMusicException;
import cn.talvizo.jxb.mind.engine.BinaWave;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.mind.engine.HrvPower;
import cn.talvizo.jxb.mind.engine.HrvValue;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.mind.event.SensorEventListener;
import cn.talvizo.jxb.mind.music.MusicControl;
import cn.talvizo.jxb.network.BaseResponse;
import cn.talvizo.jxb.network.request.UploadTestingDataRequest;
import cn.talvizo.jxb.network.request.UploadTestingDataResponse;
import cn.talvizo.jxb.utils.GetLevelUtils;
import cn.talvizo.jxb.utils.GetTestResultRequestUtils;
import cn.talvizo.jxb.utils.SPUtil;
import cn.talvizo.jxb.utils.ToastUtils;
import cn.talvizo.jxb.utils.download.ResourceUtils;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectExtra;
import roboguice.inject.InjectView;

public class MusicPlayActivity extends EngineActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SensorEventListener {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Screen kind, compared with NewMainActivity.BRAIN_RELAX and MUSIC; any value other than
     * BRAIN_RELAX reads and writes the study-side settings.
     */
    @InjectExtra("from")
    int from;
    @InjectView(R.id.back)
    Button back;
    @InjectView(R.id.control)
    Button startOrPause;
    @InjectView(R.id.foreword)
    Button next;
    @InjectView(R.id.play_progress)
    ProgressBar progressBar;
    @InjectView(R.id.play_mode)
    ImageView playMode;
    @InjectView(R.id.environment_setting)
    LinearLayout environmentSetting;
    @InjectView(R.id.current_time)
    TextView currentTime;
    @InjectView(R.id.total_time)
    TextView totalTime;
    @InjectView(R.id.back_img)
    ImageView backImg;
    @InjectView(R.id.switch_guide)
    ImageView switchGuide;
    @InjectView(R.id.guide_label)
    LinearLayout guideLabel;
    @InjectView(R.id.heart_rate_txt)
    TextView heartRateTxt;
    @InjectView(R.id.music_name)
    TextView musicName;
    @InjectView(R.id.bt_tips_txt)
    TextView btTipsTxt;

    EnvironmentSettingDialogFragment fragment;

    MusicControl musicControl;
    /**
     * Foreground (table 0) sub types; only the list of the first one is loaded.
     */
    String[] musicSubType;
    /**
     * Position in musicList of the playing track. It changes only when the engine confirms a
     * switch in onMusicSwitched, never at the moment of the click.
     */
    int currentMusicIndex = 0;
    String[] musicList;
    /**
     * Direction of the pending track switch: true for forward, false for back; onMusicSwitched
     * reads it to move currentMusicIndex.
     */
    boolean backOrNext = true;
    /**
     * Background (table 1) entries, whose isSelected flags onMusicSwitched keeps in step with the
     * engine.
     */
    List<EnvironmentData> environmentNames;
    TrainingResult trainingResult;
    /**
     * When true, the upload response returns through super.onBackPressed instead of opening the
     * report.
     */
    boolean isOnBackPressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_play);
        // Screen width in pixels, used by ImageAdapter to size gallery items.
        width = getWindowManager().getDefaultDisplay().getWidth();
        initView();
    }

    @Override
    public int getType() {
        return from;
    }

    @Override
    protected void noDeviceInitMind() {
        // The engine needs its program, listener and music set by initMind before start is called.
        initMind();
        Engine.getInstance().start();
    }

    private void reloadRes() {
        // A from value with no entry yields null, and then nothing is reloaded; each name is
        // loaded from the resource root's mind folder and only the result is logged.
        String[] res = ResourceUtils.nameMap.get(from);
        if (res != null) {
            for (String s : res) {
                Log.d(TAG, "reload res path:" + s + "\n"
                        + Engine.getInstance().reloadResource(TalvizoContext.getInstance().getResourceRootPath() + "/mind/" + s));
            }
        }
    }

    @Override
    protected void initMind() {
        // Without resources nothing is configured, and musicControl and adapter stay null.
        if (resDone) {
            environmentNames = new ArrayList<>();
            try {
                if (getIntent().getBooleanExtra("reload", false)) {
                    reloadRes();
                }
                Engine.getInstance().setEngineType(1);
                if (resDone) {
                    // Picks the engine program by screen; a from value other than these two sets
                    // no program.
                    if (from == NewMainActivity.BRAIN_RELAX) {
                        Engine.getInstance().setMindProgram("25分钟改善睡眠");
                    } else if (from == NewMainActivity.MUSIC) {
                        Engine.getInstance().setMindProgram("15分钟精力再生");
                    }
                }
                Engine.getInstance().setListener(this);
                // Mind type 0 is the same setting the guide toggle in onClick writes; it is
                // cleared here and then set from switchGuide below.
                Engine.getInstance().setMindType(0, 0);
                Engine.getInstance().setMindType(Engine.MIND_TYPE_SENSOR_SCORE, 1);
                Engine.getInstance().setMindType(Engine.MIND_TYPE_HRV_VALIDATION, 0);
                // Play mode comes from the saved value for this screen's setting set.
                Engine.getInstance().setMindType(Engine.MIND_TYPE_MUSIC_PLAY_MODE, from == NewMainActivity.BRAIN_RELAX ? TalvizoContext.getInstance().getMode() : TalvizoContext.getInstance().getModeStudy());
                // Reads switchGuide, so initView must have set its state before this runs.
                Engine.getInstance().setMindType(0, switchGuide.isActivated() ? 1 : 0);
                musicControl = Engine.getInstance().getMusicControl();
                // Needs at least one sub type, since element 0 is read below.
                musicSubType = musicControl.getMusicSubTypes(0);
                for (int i = 0; i < musicSubType.length; i++) {
                    Log.d(TAG, "music sub type: " + musicSubType[i]);
                }
                // Starts at -1 with backOrNext true, so the engine's first table-0 switch callback
                // raises it to 0.
                currentMusicIndex = -1;
                backOrNext = true;
                musicList = musicControl.getMusicList(0, musicSubType[0]);
                // The track names reach the engine as one newline-joined string, together with the
                // saved play mode.
                musicControl.setMusicList(0, arrayToString(musicList), from == NewMainActivity.BRAIN_RELAX ? TalvizoContext.getInstance().getMode() : TalvizoContext.getInstance().getModeStudy());
                musicControl.setMusic(from == NewMainActivity.BRAIN_RELAX ? TalvizoContext.getInstance().getBackgroundMusic() : TalvizoContext.getInstance().getBackgroundMusicStudy(), 1);
                Log.e(TAG, "Music list: " + arrayToString(musicList));

                String[] backSubTypes = musicControl.getMusicSubTypes(1);
                // Each sub type's list is sorted with a Chinese-locale collator and appended in
                // turn, so the order is grouped by sub type and names that appear in several sub
                // types are kept each time.
                for (String s : backSubTypes) {
                    String[] list = musicControl.getMusicList(1, s);
                    Comparator comparator = Collator.getInstance(Locale.CHINA);
                    Arrays.sort(list, comparator);
                    for (String str : list) {
                        EnvironmentData environmentData = new EnvironmentData();
                        environmentData.name = str;
                        environmentNames.add(environmentData);
                    }
                }
                if (from == NewMainActivity.BRAIN_RELAX) {
                    // An empty saved name falls back to the first background entry, which needs
                    // environmentNames to be non-empty.
                    if (TextUtils.isEmpty(TalvizoContext.getInstance().getBackgroundMusic())) {
                        musicControl.setMusic(environmentNames.get(0).name, 1);
                    } else {
                        musicControl.setMusic(TalvizoContext.getInstance().getBackgroundMusic(), 1);
                    }
                } else {
                    if (TextUtils.isEmpty(TalvizoContext.getInstance().getBackgroundMusicStudy())) {
                        musicControl.setMusic(environmentNames.get(0).name, 1);
                    } else {
                        musicControl.setMusic(TalvizoContext.getInstance().getBackgroundMusicStudy(), 1);
                    }
                }
            } catch (EngineMusicException e) {
                e.printStackTrace();
                // Without its music the screen cannot play, so it closes.
                finish();
                // Returns before the adapter is made, so adapter stays null.
                return;
            }
            // One gallery item per foreground sub type.
            adapter = new ImageAdapter(this, musicSubType.length);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // MUSIC opens the promote help page, and every other from value opens the brainwave
            // page.
            intent.putExtra("link_url", from == NewMainActivity.MUSIC ? "file:///android_asset/help/promote.html" : "file:///android_asset/help/brainwave.html");
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void btDeviceConnected() {
        // INVISIBLE hides the tip but keeps its space in the layout.
        btTipsTxt.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void btDeviceDisConnected() {
        btTipsTxt.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return true;
    }

    private void initView() {
        // Activated means playing: taps toggle it, and onEngineState resets it from the engine
        // state.
        startOrPause.setActivated(true);
        // Any from value not listed keeps the layout's default title, background and name.
        switch (from) {
            case NewMainActivity.BRAIN_RELAX:
                toolbar.setTitle(R.string.brain_relax);
                backImg.setBackgroundResource(R.drawable.night);
                musicName.setText("深度睡眠");
                break;
            case NewMainActivity.MUSIC:
                toolbar.setTitle(R.string.study_up);
                backImg.setBackgroundResource(R.drawable.day);
                musicName.setText("精力再生");
                break;
        }
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        startOrPause.setOnClickListener(this);
        back.setOnClickListener(this);
        next.setOnClickListener(this);
        environmentSetting.setOnClickListener(this);
        playMode.setOnClickListener(this);
        guideLabel.setOnClickListener(this);
        ((SeekBar) progressBar).setOnSeekBarChangeListener(this);
        // Restores the guide switch from the saved setting for this screen kind.
        switchGuide.setActivated(from == NewMainActivity.BRAIN_RELAX ? TalvizoContext.getInstance().isGuideOpen() : TalvizoContext.getInstance().isGuideOpenStudy());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Checked again on every focus change; any state but disconnected removes the tip with
        // GONE, which also frees its space.
        if (mService.getConnectState() == BluetoothProfile.STATE_DISCONNECTED) {
            btTipsTxt.setVisibility(View.VISIBLE);
        } else {
            btTipsTxt.setVisibility(View.GONE);
        }
    }

    public void setBackgroundMusic(String backgroundMusic) {
        // Asks the engine for a table-1 switch; the choice is stored only when onMusicSwitched
        // confirms it.
        musicControl.setMusic(backgroundMusic, 1);
        Log.d("TAG", "background:" + backgroundMusic);
    }


    /**
     * Joins names with newlines and drops the trailing one: {"a","b"} builds "a\nb\n" and returns
     * "a\nb". With an empty array, deleteCharAt(-1) throws StringIndexOutOfBoundsException, so
     * callers must pass at least one name.
     */
    private String arrayToString(String[] list) {
        StringBuffer sb = new StringBuffer();
        for (String s : list) {
            Log.d("tag", "music:" + s);
            sb.append(s + "\n");
        }
        sb.deleteCharAt(sb.length() - 1);
        Log.d("TAG", "music_list:" + sb.toString());
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Only requests the previous track; for example, index 2 requests musicList[1],
                // and the engine's callback then lowers the index to 1.
                if (currentMusicIndex > 0) {
                    backOrNext = false;
                    musicControl.setMusic(musicList[currentMusicIndex - 1], 0);
                } else {
                    ToastUtils.showShort(this, "这是第一首歌");
                }
                break;
            case R.id.control:
                // Flips the state first, then tells the engine to resume or pause to match it.
                startOrPause.setActivated(!startOrPause.isActivated());
                if (startOrPause.isActivated()) {
                    Engine.getInstance().resume();
                } else {
                    Engine.getInstance().pause();
                }
                break;
            case R.id.foreword:
                // At the last index a toast is shown instead; before the first switch callback,
                // index -1 requests musicList[0].
                if (currentMusicIndex < musicList.length - 1) {
                    backOrNext = true;
                    Log.d("TAG", "switch to :" + musicList[currentMusicIndex + 1]);
                    musicControl.setMusic(musicList[currentMusicIndex + 1], 0);
                } else {
                    ToastUtils.showShort(this, "已经是最后一首歌了");
                }
                break;
            case R.id.environment_setting:
                // Each tap creates and shows a new dialog.
                fragment = new EnvironmentSettingDialogFragment();
                fragment.show(getSupportFragmentManager(), "environment_setting");
                break;
            case R.id.play_mode:
                changePlayMode();
                break;
            case R.id.guide_label:
                // The toggled guide state goes to engine mind type 0 and is then saved for this
                // screen kind.
                switchGuide.setActivated(!switchGuide.isActivated());
                Engine.getInstance().setMindType(0, switchGuide.isActivated() ? 1 : 0);
                if (from == NewMainActivity.BRAIN_RELAX) {
                    TalvizoContext.getInstance().setGuideOpen(switchGuide.isActivated());
                    SPUtil.setGuideOpen(this, switchGuide.isActivated());
                } else {
                    TalvizoContext.getInstance().setGuideOpenStudy(switchGuide.isActivated());
                    SPUtil.setGuideOpenStudy(this, switchGuide.isActivated());
                }
                break;
        }
    }

    /**
     * Index into playModes that starts at 0 whatever the saved mode is, so the first tap always
     * sends playModes[1].
     */
    int mode = 0;

    private void changePlayMode() {
        // Cycles through 0, 1, 2 and back to 0.
        mode++;
        if (mode == 3) {
            mode = 0;
        }
        // The icon shows mode 1 as selected, mode 2 as activated, and mode 0 as neither.
        playMode.setActivated(mode == 2);
        playMode.setSelected(mode == 1);
        Engine.getInstance().setMindType(Engine.MIND_TYPE_MUSIC_PLAY_MODE, playModes[mode]);
        if (from == NewMainActivity.BRAIN_RELAX) {
            TalvizoContext.getInstance().setMode(playModes[mode]);
            SPUtil.setMode(this, playModes[mode]);
        } else {
            TalvizoContext.getInstance().setModeStudy(playModes[mode]);
            SPUtil.setModeStudy(this, playModes[mode]);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek value goes to mind type 3 only when the drag ends; the other seek callbacks do
        // nothing.
        int value = seekBar.getProgress();
        Engine.getInstance().setMindType(3, value);
    }

    /**
     * Gallery adapter that shows mImageIds entries by position, with getCount set by length rather
     * than by the image array.
     */
    class ImageAdapter extends BaseAdapter {
        int mGalleryItemBackground;
        int length;

        public ImageAdapter(Context c, int length) {
            mContext = c;
            // Reads the first HelloGallery attribute as a resource id and recycles the TypedArray
            // at once, as the API requires.
            TypedArray a = c.obtainStyledAttributes(R.styleable.HelloGallery);
            mGalleryItemBackground = a.getResourceId(0, 0);
            a.recycle();
            this.length = length;
            Log.d("TAG", "picture length:" + this.length);
        }

        public void setData(int length) {
            this.length = length;
            notifyDataSetChanged();
        }

        private int selectItem;

        public void setSelectItem(int selectItem) {
            // Refreshes only on a real change, to avoid rebuilding the gallery for nothing.
            if (this.selectItem != selectItem) {
                this.selectItem = selectItem;
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new view every time, ignoring convertView; position indexes mImageIds, so
            // the count must stay within its seven entries.
            ImageView iv = new ImageView(mContext);

            iv.setImageResource(mImageIds[position]);
            iv.setId(mImageIds[position]);

            iv.setScaleType(ImageView.ScaleType.FIT_XY);

            // The selected item is a square half the screen width, and the others a third: at
            // width 1080 that is 540 against 360.
            if (selectItem == position) {
                iv.setLayoutParams(new Gallery.LayoutParams(width / 2, width / 2));
            } else {
                iv.setLayoutParams(new Gallery.LayoutParams(width / 3, width / 3));
            }

            return iv;
        }

        private Context mContext;
    }

    ImageAdapter adapter;
    int width;

    /**
     * Maps the mode index to the engine's play-mode value; the two are the same here.
     */
    private int[] playModes = {0, 1, 2};
    private Integer[] mImageIds = {
            R.drawable.wallpaper_0,
            R.drawable.wallpaper_1,
            R.drawable.wallpaper_2,
            R.drawable.wallpaper_3,
            R.drawable.wallpaper_4,
            R.drawable.wallpaper_5,
            R.drawable.wallpaper_1
    };

    /**
     * Track progress as a whole percentage.
     */
    int progress;

    @Override
    public void onError(final int errorNo) {
        Log.e("error", "error:" + errorNo);
        // Engine errors may come from another thread, so the views are changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1000 hides the tip. Any other code blanks the heart rate and shows the tip; a
                // code that matches none of the checks keeps whatever text the tip last had.
                if (errorNo != -1000) {
                    heartRateTxt.setText("----");
                    if (errorNo == -19) {
                        btTipsTxt.setText(R.string.bt_no_found);
                    }
                    if (errorNo == ERROR_CODE_SENSOR_ERROR) {
                        btTipsTxt.setText(R.string.bt_disconnect);
                    }
                    if (errorNo == ERROR_CODE_SENSOR_INITIALIZING) {
                        btTipsTxt.setText(R.string.bt_init);
                    }
                    btTipsTxt.setVisibility(View.VISIBLE);
                } else {
                    btTipsTxt.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void onEngineState(final int duration, final int curTime, final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Divides as doubles and then truncates: 45000 of 180000 ms gives 25. With
                // duration 0, curTime 0 makes NaN, which casts to 0, and any larger curTime makes
                // infinity, which casts to Integer.MAX_VALUE.
                progress = (int) (Double.valueOf(curTime) / Double.valueOf(duration) * 100);
                Log.d("TAG", "music progress:" + curTime + "/" + duration + "/" + progress);
                // Turns milliseconds into zero-padded mm:ss: 125000 gives 2 min and 5 s, shown as
                // "02:05"; minutes of 100 or more show three digits.
                currentTime.setText((curTime / 1000 / 60 < 10 ? "0" : "") + curTime / 1000 / 60 + ":" + (curTime / 1000 % 60 < 10 ? "0" : "") + curTime / 1000 % 60);
                totalTime.setText((duration / 1000 / 60 < 10 ? "0" : "") + duration / 1000 / 60 + ":" + (duration / 1000 % 60 < 10 ? "0" : "") + duration / 1000 % 60);
                progressBar.setProgress(progress);
                // The engine state, not the last tap, decides the button look; only state 2
                // activates it.
                startOrPause.setActivated(state == 2);
            }
        });

    }

    @Override
    public void onPsychologyState(int state, int param0, int param1) {

    }

    @Override
    public void onPsychologyChart(int curTime, int value, int type) {

    }

    @Override
    public void onLightData(int value) {

    }

    @Override
    public void onHrvData(int time, HrvValue hrvValue, HrvPower hrvPower) {

    }

    @Override
    public void onHeartRateData(int time, final int hr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Integer division by 100 truncates: 7250 shows as 72.
                heartRateTxt.setText(String.format(getString(R.string.heart_rate), hr / 100));
            }
        });

    }

    @Override
    public void onPressureData(int time, int stress) {

    }

    @Override
    public void onRelaxData(int time, int relax) {

    }

    @Override
    public void onBattery(int battery) {

    }

    @Override
    public void onBinaWave(int cmd, BinaWave binaWave) {

    }

    @Override
    public void onHRVValidation(int value, int abnorFlag, int validCount) {

    }

    @Override
    public void onMusicSwitched(int cmd, int tableId, final String name) {
        Log.d("TAG", "switch music :" + name + "/" + tableId + "/" + cmd + "/" + backOrNext + "/" + currentMusicIndex);
        // Only cmd 1 is handled; other cmd values change nothing.
        if (cmd == 1) {
            if (tableId == 0) {
                // The direction comes from the click that asked for the switch, so a switch the
                // engine starts itself still moves the index the way the last click set.
                if (backOrNext) {
                    currentMusicIndex++;
                } else {
                    currentMusicIndex--;
                }
            } else if (tableId == 1) {
                // Marks only the entry whose name equals the switched name; if none matches, all
                // are cleared.
                for (EnvironmentData environmentData : environmentNames) {
                    environmentData.isSelected = TextUtils.equals(environmentData.name, name);
                }
                if (from == NewMainActivity.BRAIN_RELAX) {
                    TalvizoContext.getInstance().setBackgroundMusic(name);
                    SPUtil.setBackgroundMusic(this, name);
                } else {
                    TalvizoContext.getInstance().setBackgroundMusicStudy(name);
                    SPUtil.setBackgroundMusicStudy(this, name);
                }
            }
        }
    }

    @Override
    public void onTrainingResult(TrainingResult trainingResult) {
        Log.d("TAG", "train result:" + trainingResult);
        if (trainingResult != null) {
            String[] suggestions = getResources().getStringArray(R.array.regulation_suggest_txt);
            // The score divided by 100 is graded by GetLevelUtils into a 1-based level string,
            // which is parsed and lowered by 1 to index the suggestions: level "3" picks
            // suggestions[2].
            String suggestion = suggestions[Integer.valueOf(GetLevelUtils.trainResult(trainingResult.getScore() / 100)) - 1];
            UploadTestingDataRequest uploadTestingDataRequest = GetTestResultRequestUtils.getTestRequest(trainingResult, true, suggestion);

            Gson gson = new Gson();
            // Serializes the static lastTrainingResult after getTestRequest has run.
            String json = gson.toJson(GetTestResultRequestUtils.lastTrainingResult);
            Log.d("TAG", "result:" + json);
            this.trainingResult = trainingResult;
            // Start time is in seconds; multiplying by the long 1000L gives milliseconds without
            // int overflow.
            Log.v(TAG, "start_time:" + new Date(trainingResult.getStartTime() * 1000L) + " in 1970 seconds: " + trainingResult.getStartTime());
            TestingResult result = new TestingResult();
            // The result is saved as not uploaded before the request is sent, so a failed upload
            // still leaves a local record.
            result.setIsUpload(false);
            result.setTestingTime(new Date(trainingResult.getStartTime() * 1000L));
            result.setData(json);
            result.setTestType(getIntent().getIntExtra("from", 0));
            DatabaseManager.getInstance(this).insertTestingResult(result);
            uploadTestingDataRequest.request();
            showLoadingDialog();
        }
    }

    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
        // Runs on the Otto bus for the request sent in onTrainingResult and closes the loading
        // dialog shown there.
        dismissLoadingDialog();
        // The upload counts as done only when the result is SUCCESS and errorCode is 200; in that
        // case the first entry from getLastTestingResult(from) is marked uploaded.
        if (response.result == BaseResponse.Result.SUCCESS && response.errorCode == 200) {
            TestingResult result = DatabaseManager.getInstance(this).getLastTestingResult(from).get(0);
            result.setIsUpload(true);
            DatabaseManager.getInstance(this).updateTestingResult(result);
        } else {
            ToastUtils.showShort(this, response.errorMessage);
        }
        if (isOnBackPressed) {
            super.onBackPressed();
        } else {
            // The report opens after a failed upload too; the scores are divided by 100, and
            // finish keeps back navigation from returning here.
            Intent intent = new Intent(MusicPlayActivity.this, TrainReportActivity.class);
            intent.putExtra("result", trainingResult.getScore() / 100);
            intent.putExtra("stress", trainingResult.getStress() / 100);
            intent.putExtra("heart_rate", trainingResult.getHeartRate() / 100);
            intent.putExtra("show_stress", false);
            intent.putExtra("from", from);
            startActivity(intent);
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // musicControl is null when initMind stopped early or never ran, so there is nothing to
        // clear.
        if (musicControl != null) {
            musicControl.clearMusics();
        }
    }
}
