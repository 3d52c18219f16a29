/*
 * Reads the score, stress and heart rate from the launching Intent and fills a report screen with
 * them. The score drives a circular progress animation and picks one suggestion line. The heart
 * rate and the stress each get a number, a level text from GetLevelUtils and a colour chosen by
 * fixed ranges.
 */
package cn.talvizo.jxb;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.utils.GetLevelUtils;

import roboguice.inject.InjectView;

/**
 * Shows a training's score with its suggestion, the heart rate and, when show_stress, the stress.
 * Callers put "from": 1 yoga, 2 five chess, 3 or 4 music (whose results took the regulation
 * suggestions), or the history page.
 */
public class TrainReportActivity extends BaseActivity {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.score)
    TextView scoreTxt;
    @InjectView(R.id.score_progress)
    CircleProgressView scoreProgress;
    @InjectView(R.id.cup_img)
    ImageView cupImg;
    @InjectView(R.id.suggestion)
    TextView suggestion;

    @InjectView(R.id.stress_layout)
    View stressLayout;
    @InjectView(R.id.stress_img)
    ImageView stressImg;
    @InjectView(R.id.stress_txt)
    TextView stressTxt;
    @InjectView(R.id.stress_score)
    TextView stressScore;
    @InjectView(R.id.stress_level)
    TextView stressLevel;

    @InjectView(R.id.heart_img)
    ImageView heartImg;
    @InjectView(R.id.heart_txt)
    TextView heartTxt;
    @InjectView(R.id.heart_score)
    TextView heartScore;
    @InjectView(R.id.heart_level)
    TextView heartLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_report);
        // Missing extras read as 0, except from, which defaults to 1 and so selects the training
        // suggestions.
        int result = getIntent().getIntExtra("result", 0);
        int stress = getIntent().getIntExtra("stress", 0);
        int heartRate = getIntent().getIntExtra("heart_rate", 0);
        int from = getIntent().getIntExtra("from", 1);

        toolbar.setTitle(R.string.training_score);
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_color));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        scoreTxt.setText(String.valueOf(result));
        scoreProgress.setMaxValue(100f);
        scoreProgress.setBarColor(getResources().getColor(R.color.main_color));
        scoreProgress.setRimColor(getResources().getColor(R.color.video_divide_line));
        scoreProgress.setTextSize(0);
        // With a maximum of 100, a score of 75 animates the bar from empty to three quarters full
        // over 1000 ms.
        scoreProgress.setValueAnimated(0, result, 1000);
        // from 3 or 4 selects the regulation suggestions; any other value, including the one sent
        // by the history page, uses the training array.
        String[] suggestions = getResources().getStringArray(from == 3 || from == 4
                ? R.array.regulation_suggest_txt : R.array.train_suggest_txt);
        // The level from GetLevelUtils.trainResult is read as a 1-based number, so level 1 shows
        // the first suggestion and level 3 the third.
        suggestion.setText(suggestions[Integer.valueOf(GetLevelUtils.trainResult(result)) - 1]);

        // The same levels and colours as TestResultActivity.
        heartScore.setText(String.valueOf(heartRate));
        heartLevel.setText(GetLevelUtils.heartLevel(heartRate));
        // Only 60 to 99 beats per minute, inclusive, is coloured good; 59 or 100 shows red.
        heartLevel.setTextColor(heartRate >= 60 && heartRate <= 99
                ? getResources().getColor(R.color.result_color_good) : Color.RED);
        // Without show_stress the stress section is hidden and none of the stress code below runs.
        if (!getIntent().getBooleanExtra("show_stress", false)) {
            stressLayout.setVisibility(View.GONE);
            return;
        }
        stressScore.setText(String.valueOf(stress));
        stressLevel.setText(GetLevelUtils.stressLevel(stress));
        // Above 75 is red, 36 to 50 is good, and anything else, such as 20 or 60, gets the warning
        // colour.
        if (stress > 75) {
            stressLevel.setTextColor(Color.RED);
        } else {
            stressLevel.setTextColor(getResources().getColor(stress > 35 && stress <= 50
                    ? R.color.result_color_good : R.color.result_color_warning));
        }
    }
}
