package cn.talvizo.jxb.fivechess.animated;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;

import cn.talvizo.jxb.R;
import cn.talvizo.jxb.SensorRule;
import cn.talvizo.jxb.TestApp;
import cn.talvizo.jxb.TestingResult;
import cn.talvizo.jxb.TrainReportActivity;
import cn.talvizo.jxb.db.DatabaseManager;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.mind.game.chess.AI;
import cn.talvizo.stub.server.ApiServer;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/** J14 five chess against the engine's AI with the stand-in sensor, to its report. */
@RunWith(RobolectricTestRunner.class)
public class FiveChessActivityTest {
    @Rule
    public SensorRule sensor = new SensorRule();
    private static ApiServer server;
    private String userName;
    private int beats;
    private final List<Float> flyingX = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.shared();
    }

    /** The game's sounds (MediaPlayer.create plays only registered media) and an account with a session. */
    @Before
    public void setUp() throws Exception {
        TestApp.registerMedia(R.raw.chess_bg, R.raw.start, R.raw.clock, R.raw.inc);
        userName = TestApp.logIn("chess");
    }

    /** Runs the main looper while the sensor sends beats of 650 / 950 ms (heart rate 75, fully calm) until done. */
    private void play(Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            assertTrue("timed out", i < 600);
            sensor.device.sendBeats(beats++ % 2 == 0 ? 650 : 950);
            long next = SystemClock.uptimeMillis() + 1000;
            SensorRule.until(() -> SystemClock.uptimeMillis() >= next);
        }
    }

    /** A finger lifted over cell (x, y): the view takes (event - board origin) / cell size. */
    private static void tap(FiveChessActivity game, int x, int y) {
        int[] board = new int[4];
        game.getBoardRect(board);
        game.chessGameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                board[0] + (x + 0.5f) * (board[2] / 11), board[1] + (y + 0.5f) * (board[3] / 11), 0));
    }

    /** The game with its engine started; its surface, handed over as the host does once laid out, notes where the player's flying piece is drawn. */
    private FiveChessActivity open() {
        FiveChessActivity game = Robolectric.buildActivity(FiveChessActivity.class).setup().get();
        ChessGameView view = game.chessGameView;
        SensorRule.until(() -> Engine.getInstance().getState() == Engine.ENGINE_PLAY_STATE_STARTED && view.getWidth() > 0);
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.mSurfaceHolder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                return new Canvas(screen) {
                    @Override
                    public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                        if (bitmap == view.mBlackMoving) {
                            flyingX.add(left);
                        }
                        super.drawBitmap(bitmap, left, top, paint);
                    }
                };
            }
        };
        view.surfaceChanged(view.mSurfaceHolder, PixelFormat.TRANSLUCENT, view.getWidth(), view.getHeight());
        return game;
    }

    @Test
    public void aGameWonByTapsIsScoredStoredUploadedAndReported() throws Exception {
        FiveChessActivity game = open();
        ChessGameView view = game.chessGameView;
        // An open three of the player's in row 5; the AI's stones stand apart.
        AI ai = AI.getInstance();
        for (int x = 3; x <= 5; x++) {
            ai.placeChess(0, x, 5);
            ai.placeChess(1, 10 - x, 10);
        }
        tap(game, 6, 5); // an open four: the AI blocks one end
        play(() -> ai.getChessMap()[2][5] == 1 || ai.getChessMap()[7][5] == 1);
        assertEquals("75", game.heartTv.getText().toString());
        assertEquals("100", game.psyScoreTv.getText().toString());
        play(() -> game.clockTv.getText().toString().equals("00:59")); // the player's clock again
        int open = ai.getChessMap()[2][5] == 1 ? 7 : 2;
        tap(game, 3, 5); // a taken cell takes no stone, and the AI refuses it
        assertEquals(-1, view.getTargetChess()[0]);
        assertEquals(AI.CHESS_STATUS_REJECTED, ai.placeChess(0, 3, 5));
        tap(game, open, 5);
        play(() -> shadowOf(sensor.app).peekNextStartedActivity() != null);

        assertTrue(game.isFinishing());
        Intent report = shadowOf(sensor.app).getNextStartedActivity();
        assertEquals(TrainReportActivity.class.getName(), report.getComponent().getClassName());
        List<JsonObject> uploads = server.uploads(userName);
        assertEquals(1, uploads.size());
        assertEquals("五子棋", uploads.get(0).get("programName").getAsString());
        assertEquals(uploads.get(0).get("total_score").getAsDouble(), report.getIntExtra("result", -1), 0);
        TestingResult stored = DatabaseManager.getInstance(sensor.app).getLastTestingResult(2).get(0);
        assertTrue(stored.getIsUpload());
        assertEquals(75, report.getIntExtra("heart_rate", 0));
        assertEquals(2, report.getIntExtra("from", 0));
        assertFalse(report.getBooleanExtra("show_stress", true));
    }

    @Test
    @Config(qualifiers = "tvdpi") // a board whose width in px is no multiple of 11
    public void aTapAtTheBoardsFarCornerTakesTheLastCell() {
        FiveChessActivity game = open();
        ReflectionHelpers.setField(game.chessGameView, "gameStarted", true); // no animation thread: no frames after the test
        int[] board = new int[4];
        game.getBoardRect(board);
        game.chessGameView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                board[0] + board[2] - 1, board[1] + board[3] - 1, 0));
        assertArrayEquals(new int[]{10, 10}, game.chessGameView.getTargetChess());
    }

    @Test
    public void aPieceFliesTowardsATargetRightOfTheTablesMiddle() {
        FiveChessActivity game = open();
        ChessGameView view = game.chessGameView;
        ReflectionHelpers.setField(view, "gameStarted", true); // frames drawn here, not by the animation thread
        tap(game, 10, 5);
        view.setPsyScore(80);
        view.drawGame();
        view.drawGame();
        assertTrue(flyingX.get(1) > flyingX.get(0));
    }

    @Test
    public void theFramesGoOnWhenTheSurfaceComesBack() throws Exception {
        ChessGameView view = open().chessGameView;
        view.startAnimation();
        SensorRule.until(() -> !flyingX.isEmpty());
        view.surfaceDestroyed(view.mSurfaceHolder); // the app left for a while
        Thread.sleep(100); // the last frame drawn
        flyingX.clear();
        view.surfaceCreated(view.mSurfaceHolder);
        SensorRule.until(() -> !flyingX.isEmpty());
        view.stopGame();
    }

    @Test
    public void leavingTheGameReleasesItsSounds() {
        ActivityController<FiveChessActivity> screen = Robolectric.buildActivity(FiveChessActivity.class).setup();
        FiveChessActivity game = screen.get();
        screen.pause().stop().destroy();
        for (MediaPlayer sound : new MediaPlayer[]{game.bgMediaPlayer, game.chessMediaPlayer, game.tickMediaPlayer, game.incMediaPlayer}) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound).getState());
        }
    }
}
