/*
 * Runs a timed 360-second relaxation training session driven by callbacks from the shared Engine
 * singleton. Psychology readings become a 0–100 score that moves a ball image toward a heart
 * image, shrinks it when high, and logs time spent in each score band, while looping background
 * music and a one-shot cue track play. The session ends when the ball narrows below 2 px or the
 * countdown finishes; getFinishScore then sets the final score and the engine is stopped. A
 * training result is saved locally and uploaded, and the Otto upload-response handler marks the
 * record and opens the report screen.
 */
package cn.talvizo.jxb;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import cn.talvizo.jxb.utils.CountDownTimerWithPause;
import cn.talvizo.jxb.utils.GetLevelUtils;
import cn.talvizo.jxb.utils.GetTestResultRequestUtils;
import cn.talvizo.jxb.utils.ToastUtils;
import cn.talvizo.jxb.utils.UiUtils;
import cn.talvizo.jxb.view.GifView;
import cn.talvizo.jxb.view.SpringProgressView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

/**
 * Engine sensor callbacks arrive through SensorEventListener; cue-track completion and the help
 * button are handled here as well.
 */
public class YogaActivity extends EngineActivity implements SensorEventListener,
		MediaPlayer.OnCompletionListener, View.OnClickListener {

	@InjectView(R.id.score)
	TextView score;

	@InjectView(R.id.yoga_image_heart)
	ImageView heartImage;

	@InjectView(R.id.yoga_time_left)
	TextView timeText;

	@InjectView(R.id.progress)
	SpringProgressView progressView;

	@InjectView(R.id.hrv_img)
	ImageView hrvImg;

	@InjectView(R.id.help)
	ImageView helpImg;

	@InjectView(R.id.yoga_butterfly)
	ImageView butterfly;

	@InjectView(R.id.yoga_heart_text)
	TextView heartText;

	@InjectView(R.id.yoga_heart)
	ImageView yogaHeart;
	@InjectView(R.id.yoga_ball)
	ImageView ball;
	@InjectView(R.id.yoga_bg)
	GifView background;
	/**
	 * Time of the last back press, compared against a 2000 ms window for double-press exit.
	 */
	private long preTime;
	private static final String TAG = "YogaActivity";
	/**
	 * Last clamped 0–100 score; it is sent to the engine only when it changes.
	 */
	private int psyValue = 0;

	TrainingResult trainingResult;
	TypedArray ar;
	private AnimationDrawable animationDrawable;
	int index;

	MediaPlayer bgMusicPlayer, incMusicPlayer;

	Float[] hrvData = { 0f, 0f, 0f };
	String beforeScore;
	ViewGroup.LayoutParams params;
	/**
	 * resetFlag and reduceFlag form the shrink state machine in onPsychologyState.
	 */
	boolean resetFlag = false;
	RelativeLayout.LayoutParams layoutParams;
	boolean reduceFlag = false;
	/**
	 * originalTimeMillis is the timer's timeLeft recorded whenever shrinking is armed. startTime
	 * is when the last non-dropped onError call ran, used for a 100 ms debounce.
	 */
	long originalTimeMillis = 0, startTime;
	/**
	 * distance is the vertical pixel gap from the ball's centre to the heart's centre at first
	 * layout; ballDiameter is the ball's starting width.
	 */
	int distance, ballDiameter;
	boolean originalBall = true; // 是否尚未记录球的原始位置和尺寸

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_yoga);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		background.setMovieResource(R.raw.yoga_gif_bg);

		// The frame array must exist before getButterflyAnimation reads it, and it is recycled in
		// onDestroy.
		ar = this.getResources().obtainTypedArray(R.array.butterfly);
		// 126 ms is the starting frame duration, which getButterflyAnimation then varies.
		animationDrawable = getButterflyAnimation(126);
		butterfly.setBackground(animationDrawable);
		animationDrawable.start();
		// Seeds every band key, so the unboxing reads in onPsychologyState and getFinishScore
		// never meet a missing key.
		initData();
		bgMusicPlayer = MediaPlayer.create(this, R.raw.yoga_bg);
		incMusicPlayer = MediaPlayer.create(this, R.raw.yoga_inc);

		bgMusicPlayer.setLooping(true);
		incMusicPlayer.setLooping(false);
		bgMusicPlayer.start();
		// When the cue ends, onCompletion restores the background volume that was lowered when the
		// cue started.
		incMusicPlayer.setOnCompletionListener(this);
		helpImg.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!bgMusicPlayer.isPlaying())
			bgMusicPlayer.start();
		// incStart keeps the cue from starting on resume before the first valid signal (-1000) has
		// been seen.
		if (!incMusicPlayer.isPlaying() && incStart)
			incMusicPlayer.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bgMusicPlayer.isPlaying())
			bgMusicPlayer.pause();
		if (incMusicPlayer.isPlaying())
			incMusicPlayer.pause();

	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// A press within 2 s of the previous press quits; otherwise the press only shows a hint
		// and records its time.
		if (currentTime - preTime > 2000L) {
			Toast.makeText(this, R.string.press_again_to_quit,
					Toast.LENGTH_SHORT).show();
			preTime = currentTime;
		} else {
			Engine.getInstance().stop(0);
			shouldStopEngine = false;
			super.onBackPressed();
		}
	}

	/**
	 * 各分数段（0/20/40/60/80）累计时间
	 */
	Map<String, Integer> timeMap = new HashMap<String, Integer>();

	private void initData() {
		timeMap.put("0", 0);
		timeMap.put("20", 0);
		timeMap.put("40", 0);
		timeMap.put("60", 0);
		timeMap.put("80", 0);
	}

	long beforeTimeMillis = 0;
	/**
	 * Session length in seconds. It is declared before countDownTimer, so the timer's field
	 * initializer sees 360 and runs for 360000 ms.
	 */
	int gameLength = 60 * 6;

	/**
	 * Sums three parts and scales them by 100/130, capped at 100. timeScore is (360 − t)·60/180;
	 * ending at t = 180 gives 60. The band times in ms are weighted 1, 1/2, 1/3, 1/4 and 1/5 and
	 * converted to seconds as j. calmScore = (t − j)·40 / (0.7·(t − 60)), capped at 40; for t =
	 * 300 and j = 90 it is 8400/168 = 50, so it becomes 40. hrvScore = (index − 4000)·35/6000,
	 * floored at 0. Callers keep t above 60 so the denominator stays positive.
	 */
	private int getFinishScore(int actualTime) {
		int timeScore;
		int calmScore;
		int hrvIndex = Engine.getInstance().getIndex(1);
		timeScore = (gameLength - actualTime) * 60 / (gameLength - 180);
		Log.e(TAG, "result1:" + gameLength + "/" + actualTime);
		int i = timeMap.get("0") + timeMap.get("20") / 2 + timeMap.get("40")
				/ 3 + timeMap.get("60") / 4;

		int j = (i + timeMap.get("80") / 5) / 1000;
		Log.e(TAG, "result2:" + timeMap.get("0") + "/" + timeMap.get("20") + "/"
				+ timeMap.get("40") + "/" + timeMap.get("60") + "/"
				+ timeMap.get("80"));
		calmScore = (int) ((actualTime - j) * 40 / (0.7 * (actualTime - 60)));
		Log.v(TAG, "result3:" + actualTime + "/" + j);
		if (calmScore > 40) {
			calmScore = 40;
		}
		int hrvScore = (hrvIndex - 4000) * 35 / 6000;

		if (hrvScore < 0)
			hrvScore = 0;
		Log.v(TAG, "result4:" + timeScore + "/" + calmScore + "/" + hrvScore);
		return ((timeScore + calmScore + hrvScore) * 100 / 130 > 100) ? 100
				: (timeScore + calmScore + hrvScore) * 100 / 130;
	}

	/**
	 * Views are measured by the time focus arrives, so getTop and getHeight are valid here.
	 * originalBall makes the capture happen only once.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (originalBall) {
			distance = yogaHeart.getTop() - ball.getTop()
					- ball.getHeight() / 2 + yogaHeart.getHeight() / 2;
			ballDiameter = ball.getWidth();
			originalBall = false;
		}
	}

	@Override
	protected void initMind() {
		Engine.getInstance().setEngineType(4);
		Engine.getInstance().setListener(this);
		Engine.getInstance().setMindProgram("心灵瑜伽");
		Engine.getInstance().setMindType(8, 0);
		Engine.getInstance().setMindType(9, 0);
		Engine.getInstance().loadSensorFile("yoga/sensor_file.txt");
	}

	@Override
	protected void btDeviceConnected() {

	}

	@Override
	protected void btDeviceDisConnected() {

		// Timing stops while the device is gone, and the dialog shows exception 0.
		countDownTimer.pause();
		exceptionId = 0;
		ExceptionDialogFragment fragment = ExceptionDialogFragment
				.newInstance();
		if (!fragment.isAdded()) {
			fragment.show(getSupportFragmentManager(), "exception");
		} else
			fragment.setException(exceptionId);
	}

	@Override
	public void onError(final int errorNo) {

		Log.e("error", "error:" + errorNo + "_" + System.nanoTime());
		// -1000 marks a valid signal and resumes the timer, or starts it the first time. This
		// happens before the debounce check, so it is never skipped.
		if (errorNo == -1000)
			if (this.countDownTimer.isPaused())
				this.countDownTimer.resume();
			else
				this.countDownTimer.create();
		// Calls arriving within 100 ms of the last handled call are dropped without updating
		// startTime.
		if ((System.currentTimeMillis() - startTime) < 100)
			return;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (errorNo != -1000) {
					heartText.setText("---");
					countDownTimer.pause();
					// Codes other than -19 and the two sensor constants leave exceptionId as it
					// was.
					if (errorNo == -19) {
						exceptionId = 0;
						
					} else if (errorNo == ERROR_CODE_SENSOR_ERROR) {
						exceptionId = 1;
					} else if (errorNo == ERROR_CODE_SENSOR_INITIALIZING) {
						exceptionId = 2;
					}
					if (fragment.isAdded()) {
						fragment.setException(exceptionId);
					} else {
						fragment.show(getSupportFragmentManager(), "exception");
					}
					
				} else {
					if (countDownTimer.isPaused())
						countDownTimer.resume();
					if (ExceptionDialogFragment.newInstance().isAdded()) {
						ExceptionDialogFragment.newInstance().dismiss();
					}
					// Every valid signal that finds the cue silent replays it and ducks the
					// background track to 60%.
					if (!incMusicPlayer.isPlaying()) {
						incMusicPlayer.start();
						bgMusicPlayer.setVolume(0.6f, 0.6f);
						incStart = true;
					}
				}
			}
		});
		startTime = System.currentTimeMillis();
	}

	@Override
	public void onEngineState(int duration, int curTime, int state) {

	}

	private boolean incStart = false;
	ExceptionDialogFragment fragment = ExceptionDialogFragment.newInstance();

	@Override
	public void onPsychologyState(final int data1, int data2, int data3) {

		Log.d("onPsychologyState", data1 + "______" + data2);
		int curPsyValue = data1;
		// Scales the reading by data2/2500 and clamps it. For example, data1 = 55 and data2 = 2000
		// gives 80·2000/2500 = 64.
		curPsyValue = (curPsyValue + 25) * data2 / 2500;
		if (curPsyValue < 0) {
			curPsyValue = 0;
		} else if (curPsyValue > 100) {
			curPsyValue = 100;
		}
		if (psyValue != curPsyValue) {
			Engine.getInstance().setTrainingScore(curPsyValue, -1);
			psyValue = curPsyValue;
		}

		final long currentTimeMills = countDownTimer.timePassed();
		if (beforeTimeMillis != 0) {
			// The time between two samples is credited to the band of the earlier sample. The
			// first sample only records a start time.
			int time = (int) (currentTimeMills - beforeTimeMillis);
			timeMap.put(beforeScore, timeMap.get(beforeScore) + time);
		}
		// 填充进度条
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Elapsed share of the session; 90000 ms gives 90000·100/360000 = 25.
				int percent = (int) (currentTimeMills * 100 / (gameLength * 1000));
				progressView.setCurrentCount(percent, psyValue);
				score.setText(Integer.toString(psyValue));
			}
		});
		// Bands are chosen from the raw data1, not from the scaled curPsyValue.
		if (data1 < 20)
			beforeScore = "0";
		else if (data1 < 40)
			beforeScore = "20";
		else if (data1 < 60)
			beforeScore = "40";
		else if (data1 < 80)
			beforeScore = "60";
		else
			beforeScore = "80";
		beforeTimeMillis = currentTimeMills;

		if (reduceFlag) { // 标记分值超过91
			// This measures the ms elapsed since the previous call armed shrinking. Width drops by
			// ballDiameter/30 per second, so a 300 px ball over 1000 ms loses 10 px, never going
			// below 0.
			final long time = originalTimeMillis - countDownTimer.timeLeft();
			// 球缩小
			runOnUiThread(new Runnable() {
				public void run() {
					Log.v(TAG, "-----time/ball_diameter/ball height/width:"
							+ time + "/" + ballDiameter + "/" + ball.getHeight() + "/" + ball.getWidth());
					ViewGroup.LayoutParams params = ball.getLayoutParams();
					int ret = Math.max(0, ball.getWidth() - (int) (time * ballDiameter / 30000L));
					params.height = ret;
					params.width = ret;
					ball.setLayoutParams(params);
					Log.v(TAG, ".....ball height/width:" + ball.getHeight() + "/" + ball.getWidth());
				}
			});
		}
		// Falling under 92 during a shrink sets resetFlag, which blocks shrinking until the score
		// reaches exactly 100. It is cleared only after this call's decision, so shrinking resumes
		// on the next call above 91.
		if (curPsyValue < 92 && reduceFlag)
			resetFlag = true;
		if (curPsyValue > 91 && !resetFlag) {
			reduceFlag = true;
			originalTimeMillis = countDownTimer.timeLeft(); // 记录变小时的剩余时间
		} else
			reduceFlag = false;
		if (curPsyValue == 100)
			resetFlag = false;
		// At or below 80 the ball snaps back to its recorded diameter.
		if (curPsyValue <= 80)
			runOnUiThread(new Runnable() {
				public void run() {
					Log.v(TAG, "-----ball height/width:" + ball.getHeight()
							+ "/" + ball.getWidth());
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) 
							ball.getLayoutParams();
					params.height = ballDiameter;
					params.width = ballDiameter;
					ball.setLayoutParams(params);
					Log.v(TAG, ".....ball height/width:" + ball.getHeight()
							+ "/" + ball.getWidth());
				}
			});

		Log.v(TAG, "ball:" + curPsyValue + "/" + psyValue + "/" + ballPsyValue);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				layoutParams = (RelativeLayout.LayoutParams) ball
						.getLayoutParams();
				// Places the ball's centre distance·(100 − ballPsyValue)/100 above the heart's
				// centre. At 0 it sits at its starting offset; at 100 it is centred on the heart.
				layoutParams.topMargin = yogaHeart.getTop()
						+ yogaHeart.getHeight() / 2 - ball.getHeight() / 2
						- (distance - distance * ballPsyValue / 100);
				ball.setLayoutParams(layoutParams);

			}
		});
		ballPsyValue = psyValue;

		// A ball under 2 px wide ends the session early. Ending at or before 60 s is scored as 61
		// s so getFinishScore's t − 60 stays positive.
		if (ball.getWidth() < 2) {
			runOnUiThread(new Runnable() {
				public void run() {
					ball.setVisibility(View.INVISIBLE);
				}
			});

			long endTime = countDownTimer.timePassed();
			if (endTime <= 60 * 1000) {
				endTime = 61 * 1000;
			}
			finalScore = getFinishScore((int) (endTime / 1000));
			Engine.getInstance()
					.setTrainingScore(curPsyValue, finalScore * 100);
			Engine.getInstance().stop(1);
			countDownTimer.cancel();
		}

	}

	/**
	 * Ticks every 1000 ms over gameLength seconds; onStart, onStop and onError pause or resume it.
	 */
	CountDownTimerWithPause countDownTimer = new CountDownTimerWithPause(
			gameLength * 1000, 1000, true) {

		@SuppressLint("DefaultLocale")
		@Override
		public void onTick(long millisUntilFinished) {
			// 125000 ms remaining becomes 2 minutes and 5 seconds, shown as 02:05.
			int seconds = (int) (millisUntilFinished % (1000 * 60) / 1000);
			int minites = (int) (millisUntilFinished / (1000 * 60));
			String time = String.format("%02d:%02d", minites, seconds);
			timeText.setText(time);
		}

		@Override
		public void onFinish() {
			// A full-length run scores with t = 360, so its timeScore part is 0.
			finalScore = getFinishScore(gameLength) * 100;
			Engine.getInstance()
					.setTrainingScore(psyValue, finalScore);
			Engine.getInstance().stop(1);
		};
	};
	int ballPsyValue = 0;
	int finalScore;

	@Override
	public void onPsychologyChart(int curTime, int value, int type) {
	}

	@Override
	public void onLightData(int value) {

	}

	@Override
	public void onHrvData(int time, HrvValue hrvValue,
			final HrvPower hrvPower) {
		Log.v(TAG, "-------------------------------------");
		// Only slot 1 of hrvData is written, holding low-frequency power as a percent of total
		// power; the other slots stay 0 and are only logged.
		hrvData[1] = (float) (hrvPower.getLowFrequencyPower() * 100 / hrvPower
				.getTotalPower());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				params = hrvImg.getLayoutParams();
				// The bar height is the low-frequency share of 60 dp. With LF 300, total 1000 and
				// 60 dp = 180 px, the height is 54 px.
				params.height = hrvPower.getLowFrequencyPower()
						* UiUtils.dp2px(YogaActivity.this, 60)
						/ hrvPower.getTotalPower();
				hrvImg.setLayoutParams(params);
			}
		});

		Log.v(TAG, "hrv:" + hrvPower.getUltraLowFrequencyPower() + "\n"
				+ hrvPower.getLowFrequencyPower() + "\n"
				+ hrvPower.getHighFrequencyPower() + "\n"
				+ hrvPower.getTotalPower() + "\n" + hrvData[0] + "\n"
				+ hrvData[1] + "\n" + hrvData[2]);
	}

	@Override
	public void onHeartRateData(int time, final int hr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Heart rate arrives scaled by 100, so 7200 is shown as 72.
				heartText.setText(Integer.toString(hr / 100));
				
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
	public void onHRVValidation(int value, int abnorFlag, int validCount) {
	}

	@Override
	public void onMusicSwitched(int cmd, int tableId, String name) {
	}

	@Override
	public void onBinaWave(int cmd, BinaWave binaWave) {

	}

	@Override
	public void onTrainingResult(TrainingResult trainingResult) {
		if (trainingResult != null) {
			String[] suggests = getResources().getStringArray(
					R.array.train_suggest_txt);
			// trainResult yields a level starting at 1, so 1 is subtracted to index the suggestion
			// array.
			String suggestion = suggests[Integer.valueOf(GetLevelUtils.trainResult(trainingResult
					.getScore() / 100)) - 1];
			UploadTestingDataRequest uploadTestingDataRequest = GetTestResultRequestUtils
					.getTestRequest(trainingResult, true, suggestion);

			Gson gson = new Gson();
			String result = gson
					.toJson(GetTestResultRequestUtils.lastTrainingResult);
			Log.d("TAG", "result:" + result);
			this.trainingResult = trainingResult;

			// The record is inserted as not uploaded before the request goes out. The response
			// handler then flags the most recent type-1 record.
			TestingResult testingResult = new TestingResult();
			testingResult.setIsUpload(false);
			// The start time is in seconds and Date needs milliseconds.
			testingResult.setTestingTime(new Date(trainingResult.getStartTime() * 1000));
			testingResult.setData(result);
			testingResult.setTestType(1);
			// 插入训练测试结果
			DatabaseManager.getInstance(this)
					.insertTestingResult(testingResult);

			uploadTestingDataRequest.request();
			showLoadingDialog();
		}
	}

	@Subscribe
	public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
		dismissLoadingDialog();
		if (response.result == BaseResponse.Result.SUCCESS
				&& response.errorCode == 200) {
			TestingResult testingResult = DatabaseManager.getInstance(this)
					.getLastTestingResult(1).get(0);
			testingResult.setIsUpload(true);
			DatabaseManager.getInstance(this).updateTestingResult(testingResult);
		} else {
			ToastUtils.showShort(this, response.errorMessage);
		}
		Intent intent = new Intent(this, TrainReportActivity.class);
		intent.putExtra("result", trainingResult.getScore() / 100);
		intent.putExtra("stress", trainingResult.getStress() / 100);
		intent.putExtra("heart_rate", trainingResult.getHeartRate() / 100);
		intent.putExtra("show_stress", true);
		intent.putExtra("from", 1);

		startActivity(intent);

		finish();
	}

	// 获取帧动画
	private AnimationDrawable getButterflyAnimation(int duration) {
		Log.v(TAG, "duration:" + duration);
		AnimationDrawable frameAnimation = new AnimationDrawable();
		// 循环加入图片
		for (index = 0; index < 62; index++) {
			frameAnimation.addFrame(ar.getDrawable(index), duration);
			if (index < 7 && index > 1) {
				duration = duration - 9;
			} else if (index > 53 && index < 61) {
				duration = duration + 9;
			}
		}
		frameAnimation.addFrame(ar.getDrawable(61), duration);
		frameAnimation.addFrame(ar.getDrawable(61), duration);
		frameAnimation.addFrame(ar.getDrawable(61), duration);
		frameAnimation.addFrame(ar.getDrawable(61), duration);

		for (index = 61; index > 0; index--) {
			frameAnimation.addFrame(ar.getDrawable(index), duration);
			if (index > 54) {
				duration = duration - 9;
			} else if (index < 8 && index > 1) {
				duration = duration + 9;
			}
		}

		// 是否只跑一次
		frameAnimation.setOneShot(false);
		Log.v(TAG, "size:" + frameAnimation.getNumberOfFrames());
		return frameAnimation;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Undoes the 0.6 ducking applied when the cue started.
		bgMusicPlayer.setVolume(1.0f, 1.0f);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The frames were already added to the animation in onCreate, so the array can be returned
		// here.
		ar.recycle();

		if (null != bgMusicPlayer)
			bgMusicPlayer.release();
		if (null != incMusicPlayer)
			incMusicPlayer.release();
	}

	@Override
	public void onClick(View v) {
		// Only the help image is wired to this listener, and it opens a bundled help page.
		switch (v.getId()) {
		case R.id.help:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("link_url",
					"file:///android_asset/help/fastdestress.html");
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resumes any pause, including one made by a sensor error. onStop pauses the timer so the
		// session clock stops while the activity is hidden.
		if (countDownTimer.isPaused())
			countDownTimer.resume();
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		if (countDownTimer.isRunning())
			countDownTimer.pause();
	}
	
	
}
