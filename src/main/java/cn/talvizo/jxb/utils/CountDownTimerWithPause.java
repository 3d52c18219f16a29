package cn.talvizo.jxb.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A countdown that can be paused and resumed. onTick and onFinish run on the main thread; the
 * other methods may be called from any thread.
 */
public abstract class CountDownTimerWithPause {

    private static final int NEW = 0, RUNNING = 1, PAUSED = 2, STOPPED = 3;

    private final long totalMillis;
    private final long interval;
    private final boolean runAtStart;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = NEW;
    /** While running: the elapsedRealtime at which the countdown reaches zero. */
    private long stopTime;
    /** While not running: the time left. */
    private long remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left;
            synchronized (CountDownTimerWithPause.this) {
                if (state != RUNNING) {
                    return;
                }
                left = stopTime - SystemClock.elapsedRealtime();
                if (left <= 0) {
                    state = STOPPED;
                    remaining = 0;
                }
            }
            if (left <= 0) {
                onFinish();
                return;
            }
            long tickStart = SystemClock.elapsedRealtime();
            onTick(left);
            long delay = Math.min(left, interval) - (SystemClock.elapsedRealtime() - tickStart);
            synchronized (CountDownTimerWithPause.this) {
                if (state == RUNNING) {
                    handler.postDelayed(this, Math.max(0, delay));
                }
            }
        }
    };

    /**
     * @param millisOnTimer     length of the countdown
     * @param countDownInterval time between onTick calls
     * @param runAtStart        whether create() starts counting, or leaves the timer paused at the
     *                          full length for resume()
     */
    public CountDownTimerWithPause(long millisOnTimer, long countDownInterval, boolean runAtStart) {
        totalMillis = millisOnTimer;
        remaining = millisOnTimer;
        interval = countDownInterval;
        this.runAtStart = runAtStart;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    /**
     * Starts the countdown from its full length. Only the first call acts: once created, a
     * countdown is paused, resumed or cancelled, never restarted.
     */
    public synchronized CountDownTimerWithPause create() {
        if (state == NEW) {
            state = PAUSED;
            if (runAtStart) {
                resume();
            }
        }
        return this;
    }

    public synchronized void pause() {
        if (state == RUNNING) {
            remaining = Math.max(0, stopTime - SystemClock.elapsedRealtime());
            state = PAUSED;
            handler.removeCallbacks(tick);
        }
    }

    public synchronized void resume() {
        if (state == PAUSED) {
            stopTime = SystemClock.elapsedRealtime() + remaining;
            state = RUNNING;
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    /**
     * Stops for good: no further onTick or onFinish, and create() does not start it again.
     */
    public synchronized void cancel() {
        remaining = timeLeft();
        state = STOPPED;
        handler.removeCallbacks(tick);
    }

    public synchronized boolean isPaused() {
        return state == PAUSED;
    }

    public synchronized boolean isRunning() {
        return state == RUNNING;
    }

    public synchronized long timeLeft() {
        return state == RUNNING ? Math.max(0, stopTime - SystemClock.elapsedRealtime()) : remaining;
    }

    public synchronized long timePassed() {
        return totalMillis - timeLeft();
    }
}
