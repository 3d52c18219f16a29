/*
 * Runs a three-minute evaluation session against the shared sensor Engine. initMind configures the
 * Engine and makes this activity its listener. btDeviceConnected creates or resumes the countdown,
 * which stops the engine when it reaches zero. Heart-rate callbacks update a label on the UI
 * thread. Error callbacks pause the countdown and show the shared ExceptionDialogFragment until
 * code -1000 arrives, which resumes it. The training result is stored locally as not uploaded and
 * sent to the server. The bus response then marks the row uploaded and opens
 * EvaluateResultActivity with a computed score.
 */
package cn.talvizo.jxb;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import cn.talvizo.jxb.utils.CountDownTimerWithPause;
import cn.talvizo.jxb.utils.DownloadTestingDataUtils;
import cn.talvizo.jxb.utils.GetTestResultRequestUtils;
import cn.talvizo.jxb.utils.MathUtils;
import cn.talvizo.jxb.utils.ToastUtils;
import cn.talvizo.jxb.view.GifView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.Random;

import roboguice.inject.InjectView;

public class EvaluateActivity extends EngineActivity implements
        SensorEventListener {

    @InjectView(R.id.countdown)
    TextView countDown;
    @InjectView(R.id.starry_sky)
    RelativeLayout starSky;
    @InjectView(R.id.time)
    TextView time;
    @InjectView(R.id.heart_rate)
    TextView heartRateTxt;
    @InjectView(R.id.river)
    GifView river;
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Created in onCreate on the main thread before initView posts the background runnable to it,
     * so the background swaps run on the UI thread.
     */
    Handler starSkyHandler;
    Runnable runnable;
    TypedArray ar;
    /**
     * Counts down 180000 ms in one-second ticks. It is built when the activity is constructed but
     * starts only when btDeviceConnected calls create(). Disconnects and engine errors pause it.
     */
    CountDownTimerWithPause countDownTimer = new CountDownTimerWithPause(
            3 * 60 * 1000, 1000, true) {

        @Override
        public void onTick(long l) {
            // Splits the remaining milliseconds into minutes and seconds. For example, l = 125400
            // gives count 2 and countSecond 5 (125400 % 60000 = 5400, then / 1000), shown as
            // 02:05.
            int countSecond = (int) ((l % (1000 * 60)) / (1000));
            int count = (int) (l / (1000 * 60));
            countDown.setText(String.format("%02d:%02d", count, countSecond));
        }

        @Override
        public void onFinish() {
            // Sets the final label, then stops the engine with the over finish flag.
            countDown.setText("00:00");
            Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_OVER);
        }
    };
    /**
     * Kept from onTrainingResult so that handleUploadTestingResult can still compute the score
     * after the server reply arrives.
     */
    TrainingResult trainingResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        starSkyHandler = new Handler();
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.help, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the help screen with extra from = 0. The method returns true for every item,
        // including ones it does not handle.
        if (item.getItemId() == R.id.help) {
            ToastUtils.showShort(this, "帮助");
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("from", 0);
            startActivity(intent);
        }

        return true;
    }

    @Override
    protected void initMind() {
        // Configures the shared Engine singleton for this screen before the sensor file is loaded.
        // setListener(this) routes every engine callback below to this activity.
        Engine.getInstance().setEngineType(4);
        Engine.getInstance().setListener(this);
        Engine.getInstance().setMindProgram("评估");
        Engine.getInstance().setMindType(Engine.MIND_TYPE_SENSOR_SCORE, 1);
        Engine.getInstance().setMindType(Engine.MIND_TYPE_HRV_VALIDATION, 0);
        Engine.getInstance().loadSensorFile("evaluate/sensor_file.txt");
    }


    @Override
    protected void btDeviceConnected() {
        // A disconnect pauses the timer, so reconnecting continues from the remaining time instead
        // of restarting. When the timer is not paused, create() starts it.
        if (countDownTimer.isPaused()) {
            countDownTimer.resume();
        } else {
            countDownTimer.create();
        }
    }

    @Override
    protected void btDeviceDisConnected() {
        // exceptionId is set before the dialog is shown because onCreateDialog reads it from this
        // activity to choose the animation.
        exceptionId = ExceptionDialogFragment.BT_EXCEPTION;
        countDownTimer.pause();
        ExceptionDialogFragment fragment = ExceptionDialogFragment.newInstance();
        // newInstance always hands back the one static fragment. If it is already added, only its
        // animation is switched; otherwise showNow adds it right away.
        if (!fragment.isAdded()) {
            fragment.showNow(getSupportFragmentManager(), "exception");
        } else {
            fragment.setException(exceptionId);
        }
    }


    public void initView() {
        toolbar.setTitle(R.string.evaluate);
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
        time.setText(R.string.evaluate_time);
        // random.nextInt(12) picks indices 0 to 11, so R.array.sky is expected to hold at least 12
        // entries. The array stays in use by the runnable for as long as it reposts itself, and
        // onDestroy recycles it.
        ar = getResources().obtainTypedArray(R.array.sky);
        final Random random = new Random();
        runnable = new Runnable() {
            @Override
            public void run() {
                starSky.setBackgroundResource(ar.getResourceId(random
                        .nextInt(12), 0));
                // Reposts itself every 3000 ms, so the background keeps changing until onDestroy
                // removes the callback.
                starSkyHandler.postDelayed(this, 3000);
            }
        };
        starSkyHandler.post(runnable);
    }

    @Override
    public void onEngineState(int state, int param0, int param1) {
    }

    @Override
    public void onPsychologyState(int state, int param0, int param1) {
    }

    @Override
    public void onPsychologyChart(int chartType, int param0, int param1) {
    }

    @Override
    public void onLightData(int light) {
    }

    @Override
    public void onHrvData(int state, HrvValue hrvValue, HrvPower hrvPower) {
    }

    @Override
    public void onHeartRateData(int time, final int hr) {
        // hr / 100f turns, for example, 7250 into 72.5. That value is passed to MathUtils.round
        // with 0 places and then cast to int for the label.
        final float heart = MathUtils.round(hr / 100f, 0);
        // The label is updated through runOnUiThread, so it works whatever thread the engine calls
        // from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                heartRateTxt.setText(String.format(getString(R.string.heart_rate), (int) heart));
            }
        });

    }

    @Override
    public void onPressureData(int time, int pressure) {
    }

    @Override
    public void onRelaxData(int time, int relax) {
    }

    @Override
    public void onBattery(int battery) {
    }

    @Override
    public void onHRVValidation(int state, int valid, int progress) {
    }

    @Override
    public void onMusicSwitched(int cmd, int tableId, String name) {
    }

    @Override
    public void onBinaWave(int state, BinaWave binaWave) {
    }

    @Override
    public void onTrainingResult(TrainingResult trainingResult) {
        uploadTestingData(trainingResult, 5); // 评估 has no page in TestingResult.programs: a type of its own
    }

    @Override
    public void onError(final int errorNo) {
        Log.e("error", "error:" + errorNo);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any code other than -1000 blanks the heart rate, pauses the countdown and shows
                // or updates the exception dialog. Code -1000 resumes a paused countdown,
                // right-aligns the label again and dismisses the dialog if it is added.
                if (errorNo != -1000) {
                    heartRateTxt.setGravity(Gravity.LEFT);
                    heartRateTxt.setText("-----");
                    countDownTimer.pause();
                    // A code that matches none of these checks leaves exceptionId at its previous
                    // value, so the dialog shows the animation for the last exception that was
                    // set.
                    if (errorNo == -19) {   //蓝牙异常
                        exceptionId = ExceptionDialogFragment.BT_EXCEPTION;
                    }
                    if (errorNo == ERROR_CODE_SENSOR_ERROR) {
                        exceptionId = ExceptionDialogFragment.DEVICE_DISCONNECT;
                    }
                    if (errorNo == ERROR_CODE_SENSOR_INITIALIZING) {  //设备初始化
                        exceptionId = ExceptionDialogFragment.DEVICE_INIT;
                    }
                    ExceptionDialogFragment fragment = ExceptionDialogFragment.newInstance();
                    // The static fragment is reused. If it is already attached, only its animation
                    // changes; otherwise show() adds it, and onCreateDialog reads exceptionId.
                    if (fragment.isAdded() && !fragment.isDetached()) {
                        fragment.setException(exceptionId);
                    } else {
                        fragment.show(getSupportFragmentManager(), "exception");
                    }
                } else {
                    if (countDownTimer.isPaused()) {
                        countDownTimer.resume();
                    }
                    heartRateTxt.setGravity(Gravity.RIGHT);
                    // Both calls return the same static instance, so this dismisses the dialog
                    // only when it is currently added.
                    if (ExceptionDialogFragment.newInstance().isAdded()) {
                        ExceptionDialogFragment.newInstance().dismiss();
                    }
                }
            }
        });

    }

    /**
     * 上传评估信息。upload信息,save到本地
     */
    public void uploadTestingData(TrainingResult trainingResult, int testType) {
        this.trainingResult = trainingResult;
        Gson gson = new Gson();
        UploadTestingDataRequest request = GetTestResultRequestUtils.getTestRequest(trainingResult, false, null);
        // Stored as the other screens store a result: the figures divided by 100, the times in ms.
        String data = gson.toJson(GetTestResultRequestUtils.lastTrainingResult);
        Log.d("TAG", "result:" + data);
        TestingResult result = new TestingResult();
        result.setIsUpload(false);
        // Start time is multiplied by 1000L because Date takes milliseconds; for example, 1000 s
        // becomes 1000000 ms. The long literal keeps the product in long.
        result.setTestingTime(new Date(trainingResult.getStartTime() * 1000L));
        result.setData(data);
        result.setTestType(testType);
        // The row is written before the request is sent, so the result is kept locally whatever
        // the upload outcome. testType tags it for getLastTestingResult.
        DatabaseManager
                .getInstance(this)
                .insertTestingResult(result);
        // The server reply comes back on the event bus in handleUploadTestingDataResponse, which
        // closes this loading dialog.
        request.request();
        showLoadingDialog();
    }

    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
        // Dismisses the loading dialog opened in uploadTestingData; a stored result the server took is
        // marked uploaded. The result screen opens either way.
        dismissLoadingDialog();
        if (response.result == BaseResponse.Result.SUCCESS && response.errorCode == 200) {
            // Takes the first row returned for type 5, treating it as the row just inserted by
            // uploadTestingData.
            TestingResult result = DatabaseManager.getInstance(this).getLastTestingResult(5).get(0);
            result.setIsUpload(true);
            DatabaseManager.getInstance(this).updateTestingResult(result);
        }
        //处理数据
        handleUploadTestingResult();
    }

    protected void handleUploadTestingResult() {
        Intent intent = new Intent(this, EvaluateResultActivity.class);
        // The score passed on is calculateTrainScore of the stored result's stress and score, cast
        // to int. finish() takes this screen off the back stack.
        intent.putExtra("score", (int) DownloadTestingDataUtils.
                calculateTrainScore(trainingResult.getStress(), trainingResult.getScore()));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Stops the background loop before recycling the array it reads. Then it cancels the
        // countdown so onFinish cannot stop the engine after the screen is gone.
        starSkyHandler.removeCallbacks(runnable);
        ar.recycle();
        countDownTimer.cancel();
        countDownTimer = null;
        super.onDestroy();

    }
}
