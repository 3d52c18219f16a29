/*
 * Shows the evaluation outcome for the integer score passed in the intent extra "score", which
 * defaults to 100 when absent. setTree maps the score to one of three grades, sets the tree
 * image's selected and activated states, and writes the grade label into the result text.
 */
package cn.talvizo.jxb;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.utils.ToastUtils;

import roboguice.inject.InjectView;

public class EvaluateResultActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener {
    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.result)
    TextView evaluate_result;
    @InjectView(R.id.tree)
    ImageView tree;

    @InjectView(R.id.music_relax)
    CheckBox musicRelax;
    @InjectView(R.id.sleep_train)
    CheckBox sleepTrain;
    @InjectView(R.id.next_step)
    Button nextStep;
    int score;

    /**
     * Grade labels indexed by setTree: 0 for a score of 50 or below, 1 for 51 to 80, and 2 above
     * 80.
     */
    String[] result = {"较差", "一般", "良好"};

    int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acvitity_evaluate_result);
        handleIntent();
        initView();
    }

    private void handleIntent() {
        score = getIntent().getIntExtra("score", 100);
        Log.d("TAG", "score:" + score);
    }

    private void initView() {
        toolbar.setTitle(getResources().getString(R.string.evaluate_result));
        toolbar.setNavigationIcon(R.drawable.left);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sleepTrain.setOnCheckedChangeListener(this);
        musicRelax.setOnCheckedChangeListener(this);
        nextStep.setOnClickListener(this);
        // Music relaxation starts checked, and setTree unchecks it again for scores above 80.
        musicRelax.setChecked(true);
        setTree();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.music_relax:
                break;
            case R.id.sleep_train:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_step:
                // The next-step button only shows a prompt toast here.
                ToastUtils.showLong(this, "请选择训练");
                break;
        }
    }

    private void setTree() {
        // For example, score 65 fails score > 80 and passes score > 50, so index is 1 and the tree
        // is activated. Its selected state is left as the layout set it.
        if (score > 80) {
            tree.setSelected(false);
            tree.setActivated(false);
            musicRelax.setChecked(false);
            index = 2;
        } else if (score > 50) {
            tree.setActivated(true);
            index = 1;
        } else {
            tree.setSelected(true);
            tree.setActivated(false);
            index = 0;
        }
        evaluate_result.setText(String.format(getString(R.string.evaluate_result_txt), result[index]));
    }
}
