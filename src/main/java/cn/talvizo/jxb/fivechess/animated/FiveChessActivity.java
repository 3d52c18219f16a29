/*
 * Runs a timed five-in-a-row game against an AI while a sensor engine feeds psychological,
 * heart-rate and error callbacks into this activity. placeChess records each move, hands it to the
 * shared AI singleton and flips the side to move. It then either tells ChessGameView about the
 * move or ends the game. A one-second Timer counts down each turn; at zero it picks a move for the
 * current side from the AI's ranked positions, offset by the current psychological score. Clamped
 * psychological scores drive the progress bar and are averaged into a final training score that
 * gameOver hands to the engine. The engine's training result is then saved locally and uploaded,
 * and the upload response opens the report screen.
 */
package cn.talvizo.jxb.fivechess.animated;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.jxb.EngineActivity;
import cn.talvizo.jxb.ExceptionDialogFragment;
import cn.talvizo.jxb.R;
import cn.talvizo.jxb.TestingResult;
import cn.talvizo.jxb.TrainReportActivity;
import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.mind.engine.BinaWave;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.mind.engine.HrvPower;
import cn.talvizo.jxb.mind.engine.HrvValue;
import cn.talvizo.jxb.mind.engine.TrainingResult;
import cn.talvizo.jxb.mind.event.SensorEventListener;
import cn.talvizo.jxb.mind.game.chess.AI;
import cn.talvizo.jxb.mind.game.chess.ChessMapRating;
import cn.talvizo.jxb.network.BaseResponse;
import cn.talvizo.jxb.network.request.UploadTestingDataRequest;
import cn.talvizo.jxb.network.request.UploadTestingDataResponse;
import cn.talvizo.jxb.utils.GetLevelUtils;
import cn.talvizo.jxb.utils.GetTestResultRequestUtils;
import cn.talvizo.jxb.utils.ToastUtils;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import roboguice.inject.InjectView;

public class FiveChessActivity extends EngineActivity implements View.OnClickListener, SensorEventListener {
    private static final String TAG = "FiveChessActivity";// 定义当前Activity的Tag
    public static final int MAX_COUNTDOWN = 60;// 最大的倒计时计数
    @InjectView(R.id.fc_canvas)
    ChessGameView chessGameView;// 五子棋棋盘view
    @InjectView(R.id.fc_board)
    ImageView boardView;// 五子棋定位view
    @InjectView(R.id.fc_table)
    ImageView tableView;// 五子棋布局view
    @InjectView(R.id.fc_clock_txt)
    TextView clockTv;// 倒计时显示view
    @InjectView(R.id.fc_heart_tx)
    TextView heartTv;// 心率显示view
    @InjectView(R.id.fc_psy_score)
    TextView psyScoreTv;// 引擎心理分数显示view
    @InjectView(R.id.fc_chess_progress)
    ProgressBar progressBar;// 引擎心理分数进度条
    @InjectView(R.id.fc_start_guide)
    TextView startGuideTv;// 开始游戏guide

    private Timer timer;// 用来倒计时的定时器
    /**
     * init sets all three slots to -1 before any move is made, and getLastChess returns this same
     * array rather than a copy.
     */
    private int[] lastChess = new int[3];   //value[0]: role ; value[1]:x ; value[2]:y
    /**
     * Set from ai.placeChess after each move, or to 1 when no rated position is left;
     * determinResult treats any value of 0 or more as the end of the game.
     */
    private int gameResult;// 落子后的结果, 大于等于0表示游戏结束
    /**
     * Time of the last back press that showed the quit toast; starting at 0 makes the first press
     * show the toast.
     */
    private long preTime;
    /**
     * Sum and count of each clamped psyScore from onPsychologyState; gameOver divides them for the
     * average and uses 0 when no score has arrived.
     */
    private int totalPsyScore = 0;//累计心理分数
    private int totalPsyNumber = 0;//累计次数
    MediaPlayer bgMediaPlayer;// 游戏背景音乐, 持续播放
    MediaPlayer chessMediaPlayer;// 游戏落子的声音播放
    MediaPlayer tickMediaPlayer;// 游戏最后15秒倒计时的嘀嗒声
    MediaPlayer incMediaPlayer;// 游戏开始时播放的提示音
    TrainingResult trainingResult;// 存储训练结果
    AI ai = AI.getInstance();
    /**
     * startTimer resets this to MAX_COUNTDOWN; each unpaused tick shows it and then decrements it.
     */
    private int countdown = MAX_COUNTDOWN;// 倒计时时钟变量
    /**
     * Side to move next; placeChess sets it to the opposite of the side that just moved, and
     * placeChess(x, y) plays for it.
     */
    private int role;// 当前落子方, 0或1
    /**
     * Changed only by increaseSuccessPlacedChess; gameOver uses it as the numerator of the
     * placement rate.
     */
    private int numSuccessPlacedChess = 0;// 成功在空位置落子的数量
    /**
     * Read by every tick; while true, a tick neither updates the clock nor decrements countdown,
     * so paused time does not count.
     */
    boolean pauseTimer;// 暂停计时器
    /**
     * Latest clamped score (0–100) from onPsychologyState; it also sets how far down the ranked
     * list placeRandomChess goes.
     */
    int psyScore = 0;//引擎回调的心理分数

    // 异常提示对话框
    ExceptionDialogFragment fragment = ExceptionDialogFragment.newInstance();
    /**
     * Calls to onError within 100 ms of this time return without effect.
     */
    long startTime = 0;// 存储上次响应异常的时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.activity_five_chess);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 初始化View
        chessGameView.setVisibility(View.VISIBLE);
        chessGameView.setParentActivity(this);
        chessGameView.setPsyScore(0);
        // Shows the full turn before the timer starts; with MAX_COUNTDOWN at 60 this reads 01:00.
        clockTv.setText(String.format("%02d:%02d", MAX_COUNTDOWN / 60, MAX_COUNTDOWN % 60));
        heartTv.setText("--");
        progressBar.setMax(100);
        this.init(savedInstanceState);
        ai.start();
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Two presses within 2000 ms quit; a press later than that only shows the toast and
        // records its time.
        if (currentTime - preTime > 2000) {// 第一次按返回键询问是否退出
            Toast.makeText(this, R.string.press_again_to_quit, Toast.LENGTH_SHORT).show();
            preTime = currentTime;
        } else {// 第二次按返回键,退出
            Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_USER_ABORT);
            shouldStopEngine = false;
            super.onBackPressed();
        }
    }

    protected void init(Bundle savedInstanceState) {
        bgMediaPlayer = MediaPlayer.create(this, R.raw.chess_bg);
        bgMediaPlayer.setVolume(0.4f, 0.4f);// 背景声音需要小一点, 才能听到落子的声音
        bgMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 播放完毕音量自动调大
            @Override
            public void onCompletion(MediaPlayer mp) {
                bgMediaPlayer.setVolume(1.0f, 1.0f);
            }
        });
        chessMediaPlayer = MediaPlayer.create(this, R.raw.start);
        tickMediaPlayer = MediaPlayer.create(this, R.raw.clock);
        incMediaPlayer = MediaPlayer.create(this, R.raw.inc);
        bgMediaPlayer.setLooping(true);
        bgMediaPlayer.start();
        incMediaPlayer.start();
        lastChess[0] = -1;// 初始化lastChess的值为-1
        lastChess[1] = -1;
        lastChess[2] = -1;
    }

    /**
     * 获得对应View在屏幕上的位置
     *
     * @param rect int[4]: 0->X坐标, 1->Y坐标, 2->宽度, 3->高度
     */
    public void getBoardRect(int[] rect) {
        // The caller supplies an array of at least four ints; the position is in screen
        // coordinates, and width and height are 0 until the view has been laid out.
        int[] pos = new int[2];
        boardView.getLocationOnScreen(pos);// 获得对应View在屏幕上的位置，x，y
        rect[0] = pos[0];
        rect[1] = pos[1];
        rect[2] = boardView.getWidth();
        rect[3] = boardView.getHeight();
    }

    /**
     * 获得布局View在屏幕上的位置
     *
     * @param rect int[4]: 0->X坐标, 1->Y坐标, 2->宽度, 3->高度
     */
    public void getTableRect(int[] rect) {
        // Same layout as getBoardRect, measured on tableView.
        int[] pos = new int[2];
        tableView.getLocationOnScreen(pos);
        rect[0] = pos[0];
        rect[1] = pos[1];
        rect[2] = tableView.getWidth();
        rect[3] = tableView.getHeight();
    }

    /**
     * 开始倒计时
     */
    public void startTimer() {
        Log.v(TAG, "startTimer()");
        // Each start gives the turn a fresh MAX_COUNTDOWN and unpauses; the previous timer is
        // cancelled so that only one task ticks.
        countdown = MAX_COUNTDOWN;
        pauseTimer = false;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // Ticks at once and then every 1000 ms; the body is posted to the UI thread because it
        // touches views and the shared countdown fields.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                FiveChessActivity.this.runOnUiThread(new Runnable() {// 在UI线程中修改UI
                    @Override
                    public void run() {
                        if (!pauseTimer) {
                            int min = countdown / 60;
                            int sec = countdown % 60;
                            clockTv.setText(String.format("%02d:%02d", min, sec));
                            // At zero the clock shows 00:00, the timer stops, the view is told
                            // time is up and a move is made for the current side; countdown still
                            // drops to -1 below, which the next startTimer resets.
                            if (countdown <= 0) {
                                stopTimer();
                                chessGameView.timeUp();
                                placeRandomChess();
                            }
                            // Values 15 through 0 each restart the tick sound, so it sounds on the
                            // last 16 ticks of a turn.
                            if (countdown < 16) {// 剩下15秒就播放嘀嗒声
                                tickMediaPlayer.start();
                            }
                            countdown--;
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * 暂停倒计时
     */
    public void pauseTimer() {
        // Only sets the flag, so the Timer keeps firing and its ticks are skipped rather than
        // cancelled; the view pauses its own game state.
        pauseTimer = true;
        chessGameView.pauseGame();
    }

    /**
     * 恢复倒计时
     */
    public void resumeTimer() {
        // Counting carries on from the countdown value held when the pause began.
        pauseTimer = false;
        chessGameView.resumeGame();
    }

    /**
     * 结束倒计时
     */
    public void stopTimer() {
        // Nulling timer lets a later stopTimer or startTimer skip the cancel; pauseTimer is
        // cleared here, and onDestroy sets it back afterwards.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        pauseTimer = false;
    }

    /**
     * 当前落子方为0时, 成功落子数加1并返回
     *
     * @return 成功落子数
     */
    public int increaseSuccessPlacedChess() {
        // Because placeChess flips role to the next mover, this counts only when role is
        // ROLE_PLAYER at the moment of the call; otherwise it returns the count unchanged.
        if (role == ChessMapRating.ROLE_PLAYER)
            return ++numSuccessPlacedChess;
        else
            return numSuccessPlacedChess;
    }

    /**
     * 通知游戏开始, 隐藏开始提示
     */
    public void notifyGameStarted() {
        startGuideTv.setVisibility(View.GONE);// 半透明遮罩和提示
    }

    /**
     * 倒计时结束时自动落子
     */
    private void placeRandomChess() {
        // An empty array means nowhere is left, which ends the game with gameResult 1.
        ChessMapRating[] chessMapScores = ai.getChessMapScores();
        if (chessMapScores.length != 0) {
            // Higher scores sort first, so index 0 holds the AI's best-rated position.
            Comparator comparator = new Comparator() {// 定义比较器对象, 从大到小排序
                @Override
                public int compare(Object lhs, Object rhs) {
                    ChessMapRating c1 = (ChessMapRating) lhs;
                    ChessMapRating c2 = (ChessMapRating) rhs;
                    if (c1.score < c2.score) {
                        return 1;
                    } else if (c1.score == c2.score) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            };
            // Only randIndex values 0–4 (psyScore of 20 or more) may pick straight from the list
            // in the fallback below.
            int diffM = 5;
            Arrays.sort(chessMapScores, comparator);
            // psyScore is 0–100, so randIndex runs from 5 (below 20) down to 0 (at 100); for
            // example, 45 gives 5-2=3, the fourth position.
            int randIndex = 5 - (psyScore / 20);// 由心理评分选择排序后的位置，比如当前评分为80的话，则选择第2个位置
            int[] uTargetChess = chessGameView.getTargetChess();// 获得玩家目标棋子的位置坐标
            boolean foundTargetChess = false;
            int x = 0;
            int y = 0;
            // If the player's target is in the list at index i, take the entry randIndex places
            // lower; for example, a target at i=2 with randIndex 3 takes index 5 if the list holds
            // at least 6 entries. Past the end, the search stops without a match.
            for (int i = 0; i < chessMapScores.length; i++) {
                if ((chessMapScores[i].x == uTargetChess[0]) && (chessMapScores[i].y == uTargetChess[1])) {// 找到了目标棋子
                    // 在排序好的列表中的位置, 往后偏移randIndex个
                    if (randIndex + i < chessMapScores.length) {
                        x = chessMapScores[randIndex + i].x;
                        y = chessMapScores[randIndex + i].y;
                        foundTargetChess = true;
                        break;
                    } else {
                        break;
                    }
                }
            }
            // With no match, use the list's randIndex entry when randIndex is under diffM and
            // within the list; otherwise take a free cell that is not in the list.
            if (!foundTargetChess) {
                if (randIndex < diffM && randIndex < chessMapScores.length) {
                    x = chessMapScores[randIndex].x;
                    y = chessMapScores[randIndex].y;
                } else {
                    ChessMapRating pos = getRandomPositionOnBoard(chessMapScores);// 随机选择一个不在评分列表中的空位置
                    x = pos.x;
                    y = pos.y;
                }
            }
            placeChess(x, y);
        } else { // 已经没有位置落子了，就结束吧
            gameResult = 1;
            gameOver();
        }
    }

    /**
     * Tries up to 100 random cells and keeps the first one that is ROLE_FREE and absent from
     * chessMapScores. rand is overwritten by every free candidate, even one that is in the list.
     * Because tryTime is post-incremented in the loop test, only running out of all 100 tries
     * leaves it at 101. That triggers a row-major scan for the first free cell, and the scan does
     * not check the list.
     */
    private ChessMapRating getRandomPositionOnBoard(ChessMapRating[] chessMapScores) {
        int tryTime = 0;
        int[][] chessMap = ai.getChessMap();// 获得已有棋子的坐标map
        ChessMapRating rand = new ChessMapRating();
        while ((tryTime++) < 100) {
            Random rd = new Random();
            int x = rd.nextInt(AI.CHESS_COLUMNS);
            int y = rd.nextInt(AI.CHESS_COLUMNS);
            if (chessMap[x][y] != ChessMapRating.ROLE_FREE) {// 棋子map标记为2的位置为空位置
                continue;
            }
            rand.x = x;
            rand.y = y;
            boolean find = false;
            for (int i = 0; i < chessMapScores.length; i++) {
                if ((chessMapScores[i].x == x) && (chessMapScores[i].y == y)) {
                    find = true;
                    break;
                }
            }
            if (!find) {
                break;
            }
        }
        if (tryTime > 100) {
            boolean find = false;
            for (int i = 0; i < AI.CHESS_COLUMNS; i++) {
                for (int j = 0; j < AI.CHESS_COLUMNS; j++) {
                    if (chessMap[i][j] == ChessMapRating.ROLE_FREE) {
                        rand.x = i;
                        rand.y = j;
                        find = true;
                        break;
                    }
                }
                if (find) {
                    break;
                }
            }
        }
        return rand;
    }

    /**
     * Stops the AI and the timer, then shows a dialog that back cannot cancel; 继续 just closes it
     * and 退出 finishes the activity.
     */
    private void showWinDialog(String msg) {// 显示游戏结束的对话框
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setCancelable(false);
        dlg.setMessage(msg);
        // 停止ai线程
        ai.stop();
        // 停止倒计时
        stopTimer();
        dlg.setPositiveButton("继续", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dlg.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        dlg.show();
    }

    /**
     * 当前落子方落子
     *
     * @param x 棋子所在位置的横坐标
     * @param y 棋子所在位置的纵坐标
     */
    public void placeChess(int x, int y) {
        placeChess(role, x, y);
    }

    /**
     * 指定落子方落子
     *
     * @param r: 落子方, 0或1
     * @param x: 棋子所在位置的横坐标
     * @param y: 棋子所在位置的纵坐标
     */
    public void placeChess(int r, int x, int y) {
        Log.v(TAG, "placeChess() role: " + r);
        // The turn clock stops on every move, whichever side played.
        this.stopTimer();
        // 切换落子方, 为下次调用做准备
        if (r == ChessMapRating.ROLE_AI) {
            role = ChessMapRating.ROLE_PLAYER;
        } else {
            role = ChessMapRating.ROLE_AI;
        }
        lastChess[0] = r;
        lastChess[1] = x;
        lastChess[2] = y;
        // ai.placeChess reports the outcome, and determinResult reads it right after.
        gameResult = ai.placeChess(r, x, y);
        chessMediaPlayer.start();// 播放落子的声音
        // The view hears about the move only while the game goes on; a finished game goes to
        // gameOver instead.
        if (determinResult()) {
            chessGameView.chessDown(r);
        }
    }

    /**
     * 判断游戏是否结束, 结束时调用gameOver
     *
     * @return 游戏未结束返回true
     */
    public boolean determinResult() {
        // A negative value means the game continues.
        if (gameResult >= 0) {
            gameOver();
            return false;
        }
        return true;
    }

    public int getRole() {
        return role;
    }

    public int[] getLastChess() {
        return lastChess;
    }

    //游戏结束
    void gameOver() {
        chessGameView.stopGame();
        // 脑力得分
        int index = Engine.getInstance().getIndex(1);
        // 训练心理平均分为每次回调分数除以总回调次数
        int averagePsyScore = totalPsyNumber > 0 ? totalPsyScore / totalPsyNumber : 0;
        // 算法 ： 落子因子=平均心理分*落子个数/棋盘上标记为0的位置个数*0.7+脑力得分*0.3/100
        // 基本分数=落子因子*1.2
        // 最终得分=基本分数限制在0到100之间
        int chessCount = 0;
        // chessCount counts every cell the map marks as ROLE_PLAYER; when there are none, rate
        // becomes 0.
        for (int i = 0; i < AI.CHESS_COLUMNS; i++) {
            for (int j = 0; j < AI.CHESS_COLUMNS; j++) {
                if (ai.getChessMap()[i][j] == ChessMapRating.ROLE_PLAYER) {
                    chessCount++;
                }
            }
        }
        // 落子率
        int rate = chessCount > 0 ? averagePsyScore * numSuccessPlacedChess / chessCount : 0;
        // 落子因子
        double factor = ((double) rate) * 0.7 + ((double) index) * 0.3 / 100;
        // 基本分
        int baseScore = (int) (factor * 1.2);
        // 最后得分
        int trainingScore = Math.max(0, Math.min(baseScore, 100));
        // Example: an average of 60, 10 counted placements and 12 player stones give rate
        // 600/12=50; with an index of 80, factor = 35 + 0.24 = 35.24 and baseScore = (int)42.288 =
        // 42, which is passed as 4200.
        Engine.getInstance().setTrainingScore(trainingScore * 100, trainingScore * 100);
        // The final score is set before the engine is stopped with MIND_FINISH_FLAG_OVER.
        Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_OVER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The AI thread and the timer are stopped before the players are released.
        ai.stop();
        // The clock stays paused once stopped, so a tick it already posted plays no sound.
        stopTimer();
        pauseTimer = true;
        bgMediaPlayer.release();
        chessMediaPlayer.release();
        tickMediaPlayer.release();
        incMediaPlayer.release();
    }

    @Override
    public void onError(final int errorNo) {
        Log.e("error", "error:" + errorNo + "_" + System.nanoTime());
        // 100毫秒之内只响应一次
        if (System.currentTimeMillis() - startTime < 100)
            return;
        // Code -1000 resumes the timer and dismisses the dialog; every other code blanks the heart
        // rate, pauses the game and shows or updates the exception dialog.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errorNo != -1000) {
                    heartTv.setText("---");
                    pauseTimer();
                    // Code -19, sensor error and sensor initializing map to exceptionId 0, 1 and
                    // 2; any other code keeps the previous exceptionId.
                    if (errorNo == -19) {
                        exceptionId = 0;
                    } else if (errorNo == ERROR_CODE_SENSOR_ERROR) {
                        exceptionId = 1;
                    } else if (errorNo == ERROR_CODE_SENSOR_INITIALIZING) {
                        exceptionId = 2;
                    }
                    // A dialog that is already shown is updated in place rather than shown twice.
                    if (fragment.isAdded()) {
                        fragment.setException(exceptionId);
                    } else {
                        fragment.show(getSupportFragmentManager(), "exception");
                    }
                } else {
                    resumeTimer();
                    if (ExceptionDialogFragment.newInstance().isAdded()) {
                        ExceptionDialogFragment.newInstance().dismiss();
                    }
                }
            }
        });
        // The throttle window starts when the post is made, not when it runs.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onEngineState(int duration, int curTime, int state) {

    }

    @Override
    public void onPsychologyState(int psyState, int emoState, int remainder) {
        Log.d(TAG, "onPsychologyState() data1:" + psyState + " data2:" + emoState);
        // Example: psyState 120 and emoState 80 give 200*100/250 = 80; a sum of 250 or more is
        // capped at 100, and a negative sum becomes 0.
        psyScore = (psyState + emoState) * 100 / 250;
        psyScore = Math.max(0, psyScore);
        psyScore = Math.min(psyScore, 100);
        Log.d(TAG, "onPsychologyState() score:" + psyScore);
        totalPsyNumber++;
        totalPsyScore += psyScore;
        chessGameView.setPsyScore(psyScore);
        // Stored unscaled with -1 as the second argument, unlike the values scaled by 100 that
        // gameOver passes.
        Engine.getInstance().setTrainingScore(psyScore, -1);// 保存训练过程中的引擎回调数据
        invalidateProgressBar();//设置显示进度的大小
    }

    public void invalidateProgressBar() {
        // Posting to the UI thread lets callers on any thread update the bar and text.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (psyScore >= 80) {

                } else if (psyScore > 60) {

                } else if (psyScore > 40) {

                } else if (psyScore > 20) {

                }
                progressBar.setProgress(psyScore);
                psyScoreTv.setText(Integer.toString(psyScore));
            }
        });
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
        this.runOnUiThread(new Runnable() {// 在UI线程中修改UI
            @Override
            public void run() {
                // hr arrives scaled by 100, so 7250 shows as 72.
                heartTv.setText(Integer.toString(hr / 100));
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
    public void onHRVValidation(int value, int abnorFlag, int validCount) {

    }

    @Override
    public void onMusicSwitched(int cmd, int tableId, String name) {

    }

    @Override
    public void onBinaWave(int cmd, BinaWave binaWave) {

    }

    @Override
    public void onTrainingResult(TrainingResult tr) {
        // A null result shows the insufficient-time dialog, and nothing is saved or uploaded.
        if (tr == null) {
            showWinDialog(getResources().getString(R.string.insufficent_time));
        } else {
            String[] arrays = getResources().getStringArray(R.array.train_suggest_txt);
            // The level computed from score/100 is 1-based, so it indexes the suggestion array at
            // level-1; level 3 uses element 2.
            String suggest = arrays[Integer.valueOf(GetLevelUtils.trainResult(tr.getScore() / 100)) - 1];
            UploadTestingDataRequest uploadTestingDataRequest = GetTestResultRequestUtils.getTestRequest(tr, true, suggest);
            String result = new Gson().toJson(GetTestResultRequestUtils.lastTrainingResult);
            Log.d("TAG", "result:" + result);
            // This must be set before the upload response arrives, because
            // handleUploadTestingDataResponse reads it.
            trainingResult = tr;
            Log.v(TAG, "start_time:" + new Date(tr.getStartTime() * 1000l) + " in 1970 seconds: " + tr.getStartTime());
            TestingResult testingResult = new TestingResult();
            testingResult.setIsUpload(false);
            // getStartTime is in seconds, so it is multiplied by 1000 for Date.
            testingResult.setTestingTime(new Date(tr.getStartTime() * 1000l));
            testingResult.setData(result);
            // Saved with isUpload false and type 2, the type that the response handler later looks
            // up.
            testingResult.setTestType(2);
            DatabaseManager.getInstance(this).insertTestingResult(testingResult);
            // The reply comes back through the Otto @Subscribe handler below, and the loading
            // dialog stays up until then.
            uploadTestingDataRequest.request();
            showLoadingDialog();
        }
    }

    @Subscribe
    public void handleUploadTestingDataResponse(UploadTestingDataResponse response) {
        dismissLoadingDialog();
        // Success needs both result SUCCESS and errorCode 200; then the first record that
        // getLastTestingResult(2) returns is marked as uploaded.
        if (response.result == BaseResponse.Result.SUCCESS && response.errorCode == 200) {
            TestingResult result = DatabaseManager.getInstance(this).getLastTestingResult(2).get(0);
            result.setIsUpload(true);
            DatabaseManager.getInstance(this).updateTestingResult(result);
        } else {
            ToastUtils.showShort(this, response.errorMessage);
        }
        // Whether or not the upload worked, the report opens with the stored result's values
        // divided by 100, and this activity finishes.
        Intent intent = new Intent(this, TrainReportActivity.class);
        intent.putExtra("result", trainingResult.getScore() / 100);
        intent.putExtra("stress", trainingResult.getStress() / 100);
        intent.putExtra("heart_rate", trainingResult.getHeartRate() / 100);
        intent.putExtra("show_stress", false);
        intent.putExtra("from", 2);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initMind() {
        // Sets up the shared Engine as a game session with this activity as listener, enables the
        // sensor-score and HRV-validation mind types with 0, names the program and loads the
        // game's sensor file.
        Engine.getInstance().setEngineType(Engine.MIND_OPEN_GAME);
        Engine.getInstance().setListener(this);
        Engine.getInstance().setMindType(Engine.MIND_TYPE_SENSOR_SCORE, 0);
        Engine.getInstance().setMindType(Engine.MIND_TYPE_HRV_VALIDATION, 0);
        Engine.getInstance().setMindProgram("五子棋");
        Engine.getInstance().loadSensorFile("5chess/sensor_file.txt");
    }

    @Override
    protected void btDeviceConnected() {
        // Reconnecting resumes the turn clock without touching the exception dialog.
        this.resumeTimer();
    }

    @Override
    protected void btDeviceDisConnected() {
        // A disconnect uses exceptionId 0, the same as code -19 in onError, shows or updates the
        // dialog and then pauses.
        exceptionId = 0;
        ExceptionDialogFragment fragment = ExceptionDialogFragment.newInstance();
        if (!fragment.isAdded()) {
            fragment.show(getSupportFragmentManager(), "exception");
        } else {
            fragment.setException(exceptionId);
        }
        this.pauseTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The timer resumes only when no exception dialog is showing, so an error keeps the game
        // paused across resume.
        if (!bgMediaPlayer.isPlaying())
            bgMediaPlayer.start();
        if (!fragment.isAdded()) {
            this.resumeTimer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The sounds and the turn clock pause, so time spent away does not count.
        if (bgMediaPlayer.isPlaying())
            bgMediaPlayer.pause();
        if (incMediaPlayer.isPlaying()) {
            incMediaPlayer.pause();
        }
        this.pauseTimer();
    }
}
