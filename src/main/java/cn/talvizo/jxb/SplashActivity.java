package cn.talvizo.jxb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown on later runs: the app name for a moment, then the login screen.
 */
public class SplashActivity extends Activity {
    private static final long SPLASH_TIME = 1500;

    private final Handler handler = new Handler();
    private final Runnable openLogin = new Runnable() {
        @Override
        public void run() {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView name = new TextView(this);
        name.setText(R.string.app_name);
        name.setTextSize(32);
        name.setGravity(Gravity.CENTER);
        setContentView(name);
        handler.postDelayed(openLogin, SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Leaving the splash early opens no login screen afterwards.
        handler.removeCallbacks(openLogin);
        super.onDestroy();
    }
}
