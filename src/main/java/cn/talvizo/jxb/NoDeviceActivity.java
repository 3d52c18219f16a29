/*
 * Screen shown when no device is connected, whose image depends on the user's VIP status. When
 * launched with the skip extra it counts down on a Handler and then opens MusicPlayActivity with
 * the target id, and tapping the countdown text does the same at once. If the base class reports a
 * device connection, the screen opens the activity that matches the target id and closes.
 */
package cn.talvizo.jxb;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.jxb.fivechess.animated.FiveChessActivity;

import roboguice.inject.InjectView;

public class NoDeviceActivity extends EngineActivity implements View.OnClickListener {
    @InjectView(R.id.skip)
    TextView skipTxt;
    @InjectView(R.id.img)
    ImageView imageView;
    boolean skip;
    int targetId;
    /**
     * Seconds left in the countdown; the runnable shows 6 down to 0, one second apart, and moves
     * on at the next tick, about seven seconds after start.
     */
    int time = 6;
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_device);
        initView();
        shouldStopEngine = false;
        isStartEngine = false;
    }

    private void initView() {
        skip = getIntent().getBooleanExtra("skip", false);
        // -1 when the extra is missing; such an id matches no branch in btDeviceConnected, so the
        // screen just closes if a device connects.
        targetId = getIntent().getIntExtra("target", -1);
        imageView.setBackgroundResource(TalvizoContext.getInstance().isVip() ? R.drawable.no_device : R.drawable.buy_device);
        skipTxt.setOnClickListener(NoDeviceActivity.this);
        if (skip) {
            handler = new Handler();
            // The first tick runs at once, so the countdown text is filled in before the first
            // second passes.
            handler.post(runnable);
        } else {
            skipTxt.setVisibility(View.GONE);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Each tick reschedules itself for one second later until time drops below zero; then
            // it starts the music screen and finishes.
            if (time >= 0) {
                skipTxt.setText(time + "S 跳转");
                time--;
                handler.postDelayed(this, 1000);
            } else {
                startActivity(new Intent(NoDeviceActivity.this, MusicPlayActivity.class).putExtra("from", targetId));
                finish();
            }
        }
    };

    @Override
    protected void initMind() {

    }

    @Override
    protected void btDeviceConnected() {
        // Chooses the screen by the id passed in the target extra; music after testing and relax
        // music both go to MusicPlayActivity with the id in the from extra.
        switch (targetId) {
            case NewMainActivity.TESTING: // testing
                startActivity(new Intent(this, TestingActivity.class));
                break;
            case NewMainActivity.YOGA: // yoga
                Intent yogaIntent = new Intent(this, YogaActivity.class);
                startActivity(yogaIntent);
                break;
            case NewMainActivity.FIVE_CHESS: // five chess
                startActivity(new Intent(this, FiveChessActivity.class));
                break;
            case NewMainActivity.MUSIC: // music after testing
                Intent intent = new Intent(this, MusicPlayActivity.class);
                intent.putExtra("from", targetId);
                startActivity(intent);
                break;
            case NewMainActivity.BRAIN_RELAX: // relax music
                Intent relaxIntent = new Intent(this, MusicPlayActivity.class);
                relaxIntent.putExtra("from", targetId);
                startActivity(relaxIntent);
                break;
        }
        // Runs for every target id, including ones no case matches.
        finish();
    }

    @Override
    protected void btDeviceDisConnected() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks here and in onStop keeps the countdown from opening another
        // screen after this one is gone or hidden.
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void onClick(View v) {
        startActivity(new Intent(NoDeviceActivity.this, MusicPlayActivity.class).putExtra("from", targetId));
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null)
            handler.removeCallbacks(runnable);
    }
}
