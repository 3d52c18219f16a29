/*
 * Shows the result of one test whose numbers arrive as intent extras: stress, tiredness, heart
 * rate, overall score and an HRV validation value. Each shown value gets its number, a level text
 * from GetLevelUtils and a colour chosen by fixed thresholds here. Stress also drives the main
 * ring, the headline text and the suggestion. Unless the screen was opened as history, a
 * begin-train button opens a mode-choice dialog. The four public click methods take a View and
 * each dismisses that dialog before starting a training or test activity. handleIntent must run
 * before initView, which reads the fields it fills.
 */
package cn.talvizo.jxb;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.fivechess.animated.FiveChessActivity;
import cn.talvizo.jxb.utils.GetLevelUtils;
import cn.talvizo.jxb.utils.UiUtils;

import roboguice.inject.InjectView;

public class TestResultActivity extends BaseActivity {

  @InjectView(R.id.toolbar)
  Toolbar toolbar;

  @InjectView(R.id.stress_txt)
  TextView stressTxt;
  @InjectView(R.id.tired_txt)
  TextView tiredTxt;
  @InjectView(R.id.heart_txt)
  TextView heartTxt;

  @InjectView(R.id.stress_score)
  TextView stressScore;
  @InjectView(R.id.tired_score)
  TextView tiredScore;
  @InjectView(R.id.heart_score)
  TextView heartScore;

  @InjectView(R.id.stress_level)
  TextView stressLevel;
  @InjectView(R.id.tired_level)
  TextView tiredLevel;
  @InjectView(R.id.heart_level)
  TextView heartLevel;

  @InjectView(R.id.begin_train)
  TextView beginTrain;

  @InjectView(R.id.score)
  TextView scoreTxt;
  @InjectView(R.id.suggestion)
  TextView suggestion;


  @InjectView(R.id.score_level)
  TextView scoreLevel;

  @InjectView(R.id.show_score_progress)
  CircleProgressView circleProgressView;

  @InjectView(R.id.stress_img)
  ImageView stressImg;

  @InjectView(R.id.tired_img)
  ImageView tiredImg;

  @InjectView(R.id.auxiliary_progress)
  CircleProgressView circleProgressView1;

  @InjectView(R.id.accuracy)
  TextView accuracyTv;

  /**
   * relax and resistance are read from the intent but only appear in the debug log.
   */
  int stress, relax, resistance, heartRate, score, tired;

  String[] suggestionString;

  boolean isHistory;

  MergeDialogFragment fragment;

  int hrvValidation;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_testing_result);
    // Loaded before handleResult, which indexes into it.
    suggestionString = getResources().getStringArray(R.array.suggest_txt);
    handleIntent();
    initView();
  }

  private void handleIntent() {
    // Any missing extra defaults to 100, so an empty intent shows every value as 100.
    stress = getIntent().getIntExtra("stress", 100);
    relax = getIntent().getIntExtra("relax", 100);
    resistance = getIntent().getIntExtra("resistance", 100);
    tired = getIntent().getIntExtra("tired", 100);
    score = getIntent().getIntExtra("score", 100);
    heartRate = getIntent().getIntExtra("heart_rate", 100);
    // The boolean extra named "from" marks a history view and hides the begin-train button.
    isHistory = getIntent().getBooleanExtra("from", false);
    hrvValidation = getIntent().getIntExtra("hrvValidation", 100);
    // The numbers are joined without separators; for example, 40, 60, 55, 30, 70 and 72 log as
    // result:406055307072.
    Log.d("tag", "result:" + stress + relax + resistance + tired + score + heartRate);
  }

  private void initView() {
    toolbar.setTitle(R.string.test_result);
    toolbar.setNavigationIcon(R.drawable.left);
    toolbar.setTitleTextColor(getResources().getColor(R.color.white));
    toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });

    // One 15dp width is shared by the bar and rim of both rings.
    int width = UiUtils.dp2px(this, 15);
    circleProgressView1.setMaxValue(100f);
    circleProgressView1.setBarWidth(width);
    circleProgressView1.setBarColor(getResources().getColor(R.color.background_yellow));
    circleProgressView1.setRimColor(getResources().getColor(R.color.transparent));
    circleProgressView1.setContourColor(getResources().getColor(R.color.background_yellow));
    circleProgressView1.setRimWidth(width);
    circleProgressView1.setStartAngle(45);
    circleProgressView1.setTextSize(0);
    // A fixed 25% yellow arc from 45°, drawn without animation. Since 25% of 360° is 90°, it
    // covers 45° to 135°.
    circleProgressView1.setValueAnimated(0, 25f, 0);

    circleProgressView.setMaxValue(100f);
    circleProgressView.setBarWidth(width);
    circleProgressView.setBarColor(getResources().getColor(R.color.main_color));
    circleProgressView.setRimColor(getResources().getColor(R.color.video_divide_line));
    circleProgressView.setContourColor(getResources().getColor(R.color.background_yellow));
    circleProgressView.setRimWidth(width);
    circleProgressView.setStartAngle(135);
    circleProgressView.setTextSize(0);
    // Integer maths scales stress to at most 75 of 100, which is 270° starting at 135° and ending
    // at 45°, where the yellow arc begins. For example, stress 50 gives 50*3/4 = 37, with the .5
    // dropped.
    circleProgressView.setValueAnimated(0, stress * 3 / 4, 1000);

    handleResult();

    // INVISIBLE keeps the button's layout space, so the rest of the screen does not shift for
    // history views.
    beginTrain.setVisibility(isHistory ? View.INVISIBLE : View.VISIBLE);
    beginTrain.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Log.d("tag", "click");
        setBeginTrain();
      }
    });

  }

  private void handleResult() {

    heartScore.setText(String.valueOf(heartRate));
    stressScore.setText(String.valueOf(stress));
    tiredScore.setText(String.valueOf(tired));
    stressLevel.setText(GetLevelUtils.stressLevel(stress));
    tiredLevel.setText(GetLevelUtils.tiredLevel(tired));
    heartLevel.setText(GetLevelUtils.heartLevel(heartRate));
    scoreLevel.setText(GetLevelUtils.multipleLevel(score));
    // The level text is set and then hidden right away, so the overall score has no visible effect
    // on this screen.
    scoreLevel.setVisibility(View.GONE);
    // The large score text shows the stress level, not the score value.
    scoreTxt.setText(GetLevelUtils.stressLevel(stress));
    // stressResult returns a string that is parsed to a 1-based index; for example, "2" selects
    // suggestionString[1]. The value must lie between 1 and the array length, or the lookup
    // throws.
    suggestion.setText(suggestionString[Integer.valueOf(GetLevelUtils.stressResult(stress)) - 1]);

    // Stress above 75 is red, 36–50 is good, and everything else (0–35 and 51–75) is the warning
    // colour. So stress 30 is shown as a warning.
    if (stress > 75) {
      stressLevel.setTextColor(Color.RED);
    } else if ((stress > 35) && (stress <= 50)) {
      stressLevel.setTextColor(getResources().getColor(R.color.result_color_good));
    } else {
      stressLevel.setTextColor(getResources().getColor(R.color.result_color_warning));
    }

    // Tiredness above 65 is red, 46–65 is a warning, and 45 or less is good.
    if (tired > 65) {
      tiredLevel.setTextColor(Color.RED);
    } else if (tired > 45) {
      tiredLevel.setTextColor(getResources().getColor(R.color.result_color_warning));
    } else {
      tiredLevel.setTextColor(getResources().getColor(R.color.result_color_good));
    }

    // Only 60–99 inclusive counts as good; 59 or 100 shows red.
    if ((heartRate <= 99) && (heartRate >= 60)) {
      heartLevel.setTextColor(getResources().getColor(R.color.result_color_good));
    } else {
      heartLevel.setTextColor(Color.RED);
    }

    // HRV above 85 is high accuracy, 71–85 middle, 46–70 low, and 45 or less invalid. The default
    // of 100 therefore reads as high.
    if (hrvValidation > 85) {
      accuracyTv.setText(getResources().getString(R.string.testing_accuracy) + getResources().getString(R.string.accuracy_high));
    } else if (hrvValidation > 70) {
      accuracyTv.setText(getResources().getString(R.string.testing_accuracy) + getResources().getString(R.string.accuracy_middle));
    } else if (hrvValidation > 45) {
      accuracyTv.setText(getResources().getString(R.string.testing_accuracy) + getResources().getString(R.string.accuracy_low));
    } else {
      accuracyTv.setText(getResources().getString(R.string.testing_accuracy) + getResources().getString(R.string.invalid));
    }


  }

  private void setBeginTrain() {
    // A new dialog is made on each click and kept in the field, because the click methods below
    // dismiss whatever it holds.
    fragment = MergeDialogFragment.newInstance(R.layout.fragment_choose_mode);
    fragment.show(getSupportFragmentManager(), "choose_train_mode");
  }

  public void relaxBtnClick(View view) {

    // fragment is assigned only in setBeginTrain, so these click methods rely on the dialog having
    // been opened first.
    fragment.dismiss();
    Intent relaxIntent = new Intent(this, YogaActivity.class);
    startActivity(relaxIntent);
  }

  public void studyUpBtnClick(View view) {

    fragment.dismiss();
    Intent musicIntent = new Intent(this, MusicPlayActivity.class);
    // The "from" value 3 here and 4 in sleepTrainBtnClick tell MusicPlayActivity which mode opened
    // it.
    musicIntent.putExtra("from", 3);
    startActivity(musicIntent);
  }

  public void testBtnClick(View view) {

    fragment.dismiss();
    Intent testIntent = new Intent(this, FiveChessActivity.class);
    startActivity(testIntent);
  }

  public void sleepTrainBtnClick(View view) {

    fragment.dismiss();
    Intent musicIntent = new Intent(this, MusicPlayActivity.class);
    musicIntent.putExtra("from", 4);
    startActivity(musicIntent);
  }
}
