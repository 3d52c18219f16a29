/*
 * Runs a timed measurement session on the shared Engine and shows its results live: heart rate,
 * HRV warnings, and a scrolling pulse strip, while background music loops. The engine's callbacks
 * arrive through SensorEventListener. A TEST_DURATION-second countdown drives the clock and the
 * elapsed-seconds value used by onHRVValidation. onError starts or resumes the countdown on -1000;
 * other codes, device disconnection and onStop pause it. onFinish stops the engine.
 * onTrainingResult saves the result as not uploaded and sends an upload request. The @Subscribe
 * response handler marks the saved row on success and opens the result screen. A HandlerThread
 * rebuilds the strip bitmap every 40 ms and hands each frame to the UI thread.
 */
package cn.talvizo.jxb;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.mind.engine.BinaWave;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.mind.engine.HrvPower;
import cn.talvizo.jxb.mind.engine.HrvValue;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.mind.event.SensorEventListener;
import cn.talvizo.jxb.network.BaseResponse;
import cn.talvizo.jxb.network.request.UploadTestingDataRequest;
import cn.talvizo.jxb.network.request.UploadTestingDataResponse;
import cn.talvizo.jxb.utils.AddBitMapUtils;
import cn.talvizo.jxb.utils.CountDownTimerWithPause;
import cn.talvizo.jxb.utils.DownloadTestingDataUtils;
import cn.talvizo.jxb.utils.GetLevelUtils;
import cn.talvizo.jxb.utils.GetTestResultRequestUtils;
import cn.talvizo.jxb.utils.MathUtils;
import cn.talvizo.jxb.utils.ToastUtils;
import cn.talvizo.jxb.view.HeartRateView;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class TestingActivity extends EngineActivity implements SensorEventListener {


    /**
     * Session length in seconds; the countdown runs for TEST_DURATION * 1000 ms, and
     * onHRVValidation divides by it.
     */
    private static final int TEST_DURATION = 180;
    @InjectView(R.id.testing_warning)
    TextView testWarning;
    HeartRateView heartRateView;
    HandlerThread addBitmapThread;
    /**
     * Replaced in initHeartRateView by a Handler on addBitmapThread's looper, so the strip
     * runnable runs off the UI thread.
     */
    Handler handler = new Handler();
    /**
     * line is the flat segment, piece holds the seven pulse segments emitted in order, and total
     * is the most recently joined strip.
     */
    Bitmap line, total, piece[];
    Animation anim;
    /**
     * Index of the next pulse segment to emit; it is reset to 0 together with begin once all of
     * piece has been appended.
     */
    int sign = 0;
    boolean begin = false;
    /**
     * Sliding window of 30 segments that forms the strip; after initData only the worker-thread
     * runnable changes it.
     */
    List<Bitmap> combine = new ArrayList<Bitmap>();
    /**
     * startTime and lastErrorNo hold the throttle state for onError and are updated only when a UI
     * update is posted.
     */
    long startTime;
    int lastErrorNo;
    /**
     * Elapsed whole seconds, set on each countdown tick; it stays 0 until the first tick.
     */
    int timestamp;

    @InjectView(R.id.circle_layout)
    LinearLayout circleLayout;
    @InjectView(R.id.countdown)
    TextView countDown;
    @InjectView(R.id.time)
    TextView time;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.outline)
    ImageView outline;
    @InjectView(R.id.heart_rate)
    TextView heartRateTxt;
    MediaPlayer mediaPlayer;
    Runnable runnable;
    /**
     * Kept so the upload response handler can read the scores after onTrainingResult returns.
     */
    TrainingResult trainingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testing);
        initView();
        initHeartRateView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView already started playback, so this check skips a second start on the first
        // resume and only restarts music paused by onPause.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    protected void btDeviceConnected() {

    }

    @Override
    protected void btDeviceDisConnected() {
        // Pausing keeps elapsed time from counting while the device is gone; code 0 is shown in a
        // new dialog or pushed into the one already showing.
        countDownTimer.pause();

        exceptionId = 0;

        if (!fragment.isAdded()) {
            fragment.showNow(getSupportFragmentManager(), "exception");
        } else {
            fragment.setException(exceptionId);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Must run before the strip runnable is first posted: it fills the window with 30 flat
        // segments, so the first frame is a flat line.
        piece = new Bitmap[]{AddBitMapUtils.drawable2Bitmap(this.getResources().getDrawable(R.drawable.line1)),
                AddBitMapUtils.drawable2Bitmap(this.getResources().getDrawable(R.drawable.line2)),
                AddBitMapUtils.drawable2Bitmap(this.getResources().getDrawable(R.drawable.line3)),
                AddBitMapUtils.drawable2Bitmap(this.getResources().getDrawable(R.drawable.line4)),
                AddBitMapUtils.drawable2Bitmap(this.getResources().getDrawable(R.drawable.line5)),
                AddBitMapUtils.drawable2Bitmap(this.getResources().getDrawable(R.drawable.line6)),
                AddBitMapUtils.drawable2Bitmap(this.getResources().getDrawable(R.drawable.line7))
        };
        line = AddBitMapUtils.drawable2Bitmap(this.getResources().getDrawable(R.drawable.line));
        for (int i = 0; i < 30; i++) {
            combine.add(line);
        }
    }

    @Override
    protected void initMind() {
        // Configures the shared engine and registers this activity as its listener, so every
        // callback below is delivered here.
        Engine.getInstance().setEngineType(4);
        Engine.getInstance().setListener(this);
        Engine.getInstance().setMindProgram("状态检测");

        Engine.getInstance().setMindType(8, 1);
        Engine.getInstance().setMindType(9, 1);

        Engine.getInstance().loadSensorFile("evaluate/sensor_file.txt");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.help) {
            Intent intent = new Intent(this, WebViewActivity.class);
            // Opens the help page; the method returns true for every item, so no selection falls
            // through to the superclass.
            intent.putExtra("link_url", "file:///android_asset/help/help.html");
            startActivity(intent);
        }


        return true;
    }

    /**
     * 初始化视图
     */
    private void initView() {

        toolbar.setTitle(R.string.begin_test);

        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundResource(R.color.main_color);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        anim = AnimationUtils.loadAnimation(this, R.anim.test_anim);
        LinearInterpolator lir = new LinearInterpolator();
        anim.setInterpolator(lir);

        // The outline animation keeps running until onFinish cancels it.
        outline.setAnimation(anim);
        time.setText(R.string.testing_time);

        // onResume and onPause use mediaPlayer without a null check, so it has to be created here
        // during onCreate.
        mediaPlayer = MediaPlayer.create(this, R.raw.test_music);
        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        // Shows 03:00 to match the 180-second TEST_DURATION; it is a fixed value and will not
        // follow a change to that constant.
        countDown.setText(String.format("%02d:%02d", 3, 0));
    }

    private void initHeartRateView() {

        initData();

        // The first frame is drawn from the all-flat window built by initData.
        heartRateView = new HeartRateView(this, AddBitMapUtils.addAllBitmap(combine));

        heartRateView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        circleLayout.addView(heartRateView);
        addBitmapThread = new HandlerThread("add_bitmap");
        addBitmapThread.start();
        handler = new Handler(addBitmapThread.getLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each tick drops the oldest segment and appends one, so the window stays at 30.
                // After begin is set, ticks 1–7 append piece[0..6]. Tick 8 resets sign, clears
                // begin and appends a flat segment, so one pulse takes about 280 ms.
                combine.remove(0);
                if (begin) {
                    if (sign < piece.length) {
                        combine.add(piece[sign]);
                        sign++;
                    } else {
                        sign = 0;
                        begin = false;
                        combine.add(line);
                    }
                } else {
                    combine.add(line);
                }
                // total is written on the worker thread and read by the posted UI runnable; if a
                // newer tick replaces it first, the newer strip is the one drawn.
                total = AddBitMapUtils.addAllBitmap(combine);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        heartRateView.draw(total);
                    }
                });
                // The runnable re-posts itself every 40 ms until onDestroy quits addBitmapThread.
                handler.postDelayed(this, 40);
            }
        };
        handler.post(runnable);


    }

    private LineDataSet createSet() {

        LineDataSet set = new LineDataSet(null, "Dynamic Data");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(ColorTemplate.getHoloBlue());
        set.setCircleColor(Color.WHITE);
        set.setLineWidth(1.5f);
        set.setCircleSize(2f);
        set.setFillAlpha(65);
        set.setFillColor(ColorTemplate.getHoloBlue());
        set.setHighLightColor(Color.rgb(244, 117, 117));
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(9f);
        set.setDrawValues(false);
        return set;


    }

    //<editor-fold desc="Mind Interface">
    @Override
    public synchronized void onError(final int errorNo) {

        // -1000 creates the countdown the first time and resumes it after any pause; this runs on
        // every such call, not only on throttled ones.
        if (errorNo == -1000) {
            if (countDownTimer.isPaused()) {
                countDownTimer.resume();
            } else {
                countDownTimer.create();
            }
        }

        // A repeated code updates the UI at most once per 50 ms; a changed code is always posted.
        // startTime and lastErrorNo are reset only when an update is posted. The timer start or
        // resume for -1000 above runs on every call, outside the throttle.
        if ((System.currentTimeMillis() - startTime) >= 50 || errorNo != lastErrorNo) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Any code other than -1000 clears the heart rate text and pauses the
                    // countdown. -19 maps to exceptionId 0, the sensor error constant to 1, and
                    // the initializing constant to 2; any other code keeps the previous
                    // exceptionId.
                    if (errorNo != -1000) {
                        heartRateTxt.setText("-----");
                        countDownTimer.pause();

                        if (errorNo == -19) {
                            exceptionId = 0;
                        }
                        if (errorNo == ERROR_CODE_SENSOR_ERROR) {
                            exceptionId = 1;
                        }
                        if (errorNo == ERROR_CODE_SENSOR_INITIALIZING) {
                            exceptionId = 2;

                        }

                        if (fragment.isAdded()) {
                            fragment.setException(exceptionId);
                        } else {
                            fragment.show(getSupportFragmentManager(), "exception");
                        }

                    } else {
                        // On -1000 the UI side resumes a paused countdown and removes the
                        // exception dialog if it is showing.
                        if (countDownTimer.isPaused()) {
                            countDownTimer.resume();
                        }
                        if (fragment.isAdded()) {
                            fragment.dismiss();
                        }

                    }

                }
            });
            startTime = System.currentTimeMillis();
            lastErrorNo = errorNo;
        }
    }


    @Override
    public void onEngineState(final int duration, final int curTime, final int state) {
    }

    @Override
    public void onPsychologyState(int data1, int data2, int data3) {
    }

    @Override
    public void onPsychologyChart(int curTime, int value, int type) {
        //状态检测进入训练状态产生脉冲波
        if (type == 1) {
            // A call with type 1 while a pulse is already playing does not restart it, because
            // sign keeps counting from where it is.
            begin = true;
        }
        Log.d(TAG, "onPsychologyChart");
    }

    @Override
    public void onLightData(final int value) {

    }

    @Override
    public void onHrvData(final int time, final HrvValue hrvValue, final HrvPower hrvPower) {
    }

    @Override
    public void onHeartRateData(final int time, final int hr) {

        Log.d(TAG, "onHeartRateData:" + hr);
        // Rounded half up: hr 7250 and 7299 both display as 73.
        final float heart = MathUtils.round(hr / 100f, 0);
        // Posted with runOnUiThread, so the TextView is set on the UI thread whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                heartRateTxt.setText(String.format(getString(R.string.heart_rate), (int) heart));
            }
        });

    }

    @Override
    public void onPressureData(final int time, final int stress) {

    }

    @Override
    public void onRelaxData(final int time, final int relax) {
    }

    @Override
    public void onBattery(final int battery) {

        Log.d(TAG, "battery:" + battery);
    }

    @Override
    public void onHRVValidation(final int value, final int abnorFlag, final int validCount) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int HRV_INVALID = 3500;

                // Integer arithmetic scaled by elapsed time. With value 4000, valid is 6000 at 180
                // s, which is over 3500 and shows the invalid warning; at 90 s it is 3000, so
                // abnorFlag is checked instead. The invalid warning takes priority over the
                // abnormal one.
                int valid = (10000 - value) * timestamp / TEST_DURATION;
                Log.d(EngineActivity.TAG, "onHRVValidation() value=" + value + " abnorFlag=" + abnorFlag + " valid=" + valid);
                if (valid > HRV_INVALID) {
                    testWarning.setText(getResources().getString(R.string.invalid_hrv));
                    testWarning.setVisibility(View.VISIBLE);
                } else if (abnorFlag == 1) {
                    testWarning.setText(getResources().getString(R.string.hrv_exception));
                    testWarning.setVisibility(View.VISIBLE);
                } else {
                    testWarning.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onMusicSwitched(final int cmd, final int tableId, final String name) {

        Log.d("TAG", "tableId/name:" + tableId + "/" + name);

    }

    @Override
    public void onBinaWave(final int cmd, final BinaWave binaWave) {

    }

    @Override
    public void onTrainingResult(final TrainingResult trainingResult) {
        if (trainingResult == null) {
            return;
        }

        final String[] suggests = getResources().getStringArray(R.array.suggest_txt);
        // stress is divided by 100 with integer division before the level lookup.
        String level = GetLevelUtils.stressResult(trainingResult.getStress() / 100);

        // level is 1-based and in text form, so "1" selects suggests[0].
        String suggestTxt = suggests[Integer.valueOf(level) - 1];
        UploadTestingDataRequest uploadTestingDataRequest = GetTestResultRequestUtils.getTestRequest(trainingResult, false, suggestTxt);
        Gson gson = new Gson();
        // Serializes the static lastTrainingResult of GetTestResultRequestUtils, read after
        // getTestRequest has run; this JSON is what gets stored locally.
        String data = gson.toJson(GetTestResultRequestUtils.lastTrainingResult);
        Log.d("TAG", "result:" + data);


        this.trainingResult = trainingResult;

        TestingResult testingResult = new TestingResult();
        testingResult.setIsUpload(false);
        // getStartTime is treated as seconds and converted to milliseconds for Date.
        testingResult.setTestingTime(new Date(trainingResult.getStartTime() * 1000L));
        testingResult.setData(data);
        // Type 0 is the type the response handler queries with getLastTestingResult(0) when
        // marking the upload.
        testingResult.setTestType(0);
        DatabaseManager.getInstance(this).insertTestingResult(testingResult);

        // The row is saved before the request is sent, so the result stays stored as not uploaded
        // if the upload fails.
        uploadTestingDataRequest.request();
        showLoadingDialog();

    }
    //</editor-fold>


    //<editor-fold desc="Network Handlers">
    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {

        dismissLoadingDialog();

        // Success requires both SUCCESS and error code 200. Only then is the newest type-0 row,
        // taken as get(0), marked uploaded; on failure the row keeps isUpload false.
        if (response.result == BaseResponse.Result.SUCCESS && response.errorCode == 200) {
            TestingResult testingResult = DatabaseManager.getInstance(this).getLastTestingResult(0).get(0);
            testingResult.setIsUpload(true);
            DatabaseManager.getInstance(this).updateTestingResult(testingResult);
        } else {
            ToastUtils.showShort(this, response.errorMessage);
        }

        Log.d("TAG", "data_base:" + DatabaseManager.getInstance(this).getAllTestingResult().get(0).getTestingTime());

        // The result screen opens whether or not the upload succeeded, and this activity finishes.
        Intent intent = new Intent(this, TestResultActivity.class);
        intent.putExtra("from", false);
        // Engine values are divided by 100 with integer division; the "tired" extra carries
        // getScore. The score extra is computed from the raw, undivided stress and score.
        intent.putExtra("tired", trainingResult.getScore() / 100);
        intent.putExtra("resistance", trainingResult.getResistance() / 100);
        intent.putExtra("relax", trainingResult.getRelax() / 100);
        intent.putExtra("stress", trainingResult.getStress() / 100);
        intent.putExtra("heart_rate", trainingResult.getHeartRate() / 100);
        intent.putExtra("percent", response.percent);
        intent.putExtra("hrvValidation", trainingResult.getHrvValid() / 100);
        intent.putExtra("score", (int) DownloadTestingDataUtils.calculateTrainScore(trainingResult.getStress(), trainingResult.getScore()));
        startActivity(intent);
        finish();
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle callbacks">

    CountDownTimerWithPause countDownTimer = new CountDownTimerWithPause(TEST_DURATION * 1000, 1000, true) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into minutes and seconds; for example, 125000 ms gives
            // count 2 and countSecond 5, shown as "02:05".
            int countSecond = (int) ((millisUntilFinished % 60000) / 1000);
            int count = (int) (millisUntilFinished / 60000);
            countDown.setText(String.format("%02d:%02d", count, countSecond));
            // Elapsed seconds equal 180 minus whole remaining seconds; for example, 125000 ms
            // remaining gives 55.
            timestamp = TEST_DURATION - (int) (millisUntilFinished / (1000));
        }

        @Override
        public void onFinish() {
            countDown.setText("00:00");
            anim.cancel();
            // Stopping the engine here ends the session; the timer's end is what closes the
            // measurement.
            Engine.getInstance().stop(1);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes only a paused timer, so before the first -1000 from onError no countdown is
        // started here.
        if (countDownTimer.isPaused()) {
            countDownTimer.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (countDownTimer.isRunning()) {
            countDownTimer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled before being cleared. Quitting the thread stops the strip
        // runnable, and the player is released last.
        countDownTimer.cancel();
        countDownTimer = null;
        addBitmapThread.quit();
        mediaPlayer.release();
    }
    //</editor-fold>

    ExceptionDialogFragment fragment = ExceptionDialogFragment.newInstance();


    private boolean backPressed;

    @Override
    public void onBackPressed() {
        // A second press within 3 seconds leaves the screen; the toolbar navigation icon goes
        // through this same path. The flag is cleared on the Timer's own thread.
        if (backPressed) {
            super.onBackPressed();
        } else {
            backPressed = true;
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {

                    backPressed = false;
                }
            }, 3000);
            Toast.makeText(this, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
        }
    }

}
