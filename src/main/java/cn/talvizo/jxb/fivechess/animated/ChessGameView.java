/*
 * Draws the gomoku stones on a translucent surface and animates each new stone: it flies from the
 * table up to a point above it, then along a straight line, with a possible vertical wobble, onto
 * its target cell. A background thread started by startAnimation calls drawGame every 30 ms;
 * drawGame clears the surface, redraws the stones held in the AI's board map and the last-move
 * marker, and then advances a stage machine (to start point, at start point, to target, static).
 * When a stone arrives, the activity's placeChess is called; chessDown then resets the motion and
 * either starts the player's timer or lets the AI pick its next cell. All geometry and bitmaps
 * come from surfaceChanged, so setParentActivity must be called before the surface exists.
 */
package cn.talvizo.jxb.fivechess.animated;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import cn.talvizo.jxb.R;
import cn.talvizo.jxb.mind.game.chess.AI;
import cn.talvizo.jxb.mind.game.chess.ChessMapRating;

import java.util.Arrays;
import java.util.Comparator;

/**
 * 对弈游戏自定义View，完成棋子绘制、棋子移动动画和棋子选定功能。
 * 
 */
public class ChessGameView extends SurfaceView implements View.OnClickListener,
		SurfaceHolder.Callback {

	private static final String TAG = "ChessGameView";

	public static final int ANIMATIN_STAGE_STATIC = 0;

	public static final int ANIMATIN_STAGE_MOVING_TO_START = 1;

	public static final int ANIMATIN_STAGE_IN_START_AREA = 2; // 飞到“手”的位置

	public static final int ANIMATIN_STAGE_MOVING_TO_TARGET = 3; // 下落到指定位置

	/**
	 * Milliseconds slept between frames, so the loop runs at about 33 frames a second at most.
	 */
	public static final int ANIMATE_INTERVAL = 30;

	/**
	 * Shared AI instance that supplies the board map and the rated candidate moves.
	 */
	private AI nativeAI;

	private FiveChessActivity fiveChessActivity;

	private boolean gameStarted = false;

	/**
	 * Board rectangle in view pixels, read from the activity in surfaceChanged; taps and stone
	 * positions are measured from it.
	 */
	private int boardX = 0;

	private int boardY = 0;

	private int boardW = 1;

	private int boardH = 1;

	/**
	 * Top-left corner of the table rectangle, where the flight to the start point begins.
	 */
	private int tableX = 0;

	private int tableY = 0;

	/**
	 * Volatile because touch and game callbacks write it while the animation thread reads it.
	 */
	private volatile int gameAnimationStage = ANIMATIN_STAGE_STATIC;

	public void setParentActivity(FiveChessActivity parentActivity) {
		this.fiveChessActivity = parentActivity;
	}

	/**
	 * Column and row of the stone in flight; -1 in the first slot means there is no target, as
	 * after a time-up or game over.
	 */
	private int[] targetChess = new int[2];

	/**
	 * Set in surfaceChanged to the table's horizontal centre, 200 px above the table's top.
	 */
	private int[] startArea = new int[2]; // 起飞位置

	/**
	 * Pixel position of the target cell's stone bitmap, derived in setTargetChess.
	 */
	private int[] targetLocation = new int[2]; // 棋子落点

	public ChessGameView(Context context) {
		super(context);
		init();
	}

	public ChessGameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Cell size in pixels: board size divided by AI.CHESS_COLUMNS.
	 */
	int mChessW = 0;

	int mChessH = 0;

	/**
	 * Loop flag for the animation thread; volatile so stopGame and surfaceDestroyed on other
	 * threads end the loop.
	 */
	private volatile boolean isAnimating;

	private boolean surfaceLost; // the frames stopped with the surface, to go on with the next one

	/**
	 * Horizontal distance travelled on the current leg; the vertical position is derived from it
	 * along the leg's slope.
	 */
	private float movingPosX = 0.0F;

	/**
	 * Vertical wobble offset added to the stone on the target leg.
	 */
	private float bouncePos = 0.0F;

	private boolean movingPosYUp = true;

	Bitmap mBlack = null;

	Bitmap mWhite = null;

	Bitmap mBlackFocus = null;

	Bitmap mWhiteFocus = null;

	Bitmap mBlackMoving = null;

	Bitmap mWhiteMoving = null;

	Bitmap mTarget = null;

	/**
	 * Pixels added to movingPosX per frame.
	 */
	private float pace = 0.0F;

	/**
	 * The wobble swings between -amplitude and +amplitude in steps of amplitudeStep.
	 */
	private int amplitude = 180;

	private int amplitudeStep = amplitude / 6;

	public static final int MAX_AMPLITUTDE = 180;

	private int toStartAreaPace = 20;

	private int aiAnimatePac = 50;

	/**
	 * One 2000th of the horizontal start-to-target distance, computed lazily in setPsyScore and
	 * reset to 0 on each accepted tap so the next score uses the new target.
	 */
	private float standardPace = 0.0F;

	private boolean paused = false;

	private Paint chessPaint;

	/**
	 * CLEAR transfer mode wipes every pixel to transparent at the start of each frame.
	 */
	Paint clear = new Paint();

	public void pauseGame() {
		this.paused = true;
	}

	public void resumeGame() {
		this.paused = false;
	}

	public void stopGame() {
		this.isAnimating = false;
	}

	SurfaceHolder mSurfaceHolder;

	/**
	 * Drops any animation and marks no target, so neither the flying stone nor the target marker
	 * is drawn afterwards.
	 */
	public void timeUp() {
		this.gameAnimationStage = ANIMATIN_STAGE_STATIC;
		this.targetChess[0] = -1;
	}

	/**
	 * Synchronized with surfaceChanged so bitmaps and geometry are not replaced in the middle of a
	 * frame; a null canvas from lockCanvas means the surface is not available and the frame is
	 * only logged.
	 */
	public synchronized void drawGame() {
		Canvas canvas = mSurfaceHolder.lockCanvas();

		if (mSurfaceHolder != null && canvas != null) {
			canvas.drawPaint(clear);
			this.drawChess(canvas);
			switch (gameAnimationStage) {
			case ANIMATIN_STAGE_STATIC:
				break;
			case ANIMATIN_STAGE_MOVING_TO_START:
				// The start-leg pace is recomputed every frame from the geometry.
				this.pace = this.getStartAreaPace();
				this.drawChessMovingToStartArea(canvas);
				break;
			case ANIMATIN_STAGE_IN_START_AREA:
				// For the player the pace stays as last set; it is zero after the start leg until
				// setPsyScore sets it.
				if (this.fiveChessActivity.getRole() == ChessMapRating.ROLE_AI) {
					pace = this.getAIPace();
				}
				// The stage is switched and the first target frame drawn in the same call, so the
				// start-point stage lasts one frame.
				this.gameAnimationStage = ANIMATIN_STAGE_MOVING_TO_TARGET;
				this.drawChessMovingToTarget(canvas);
				break;
			case ANIMATIN_STAGE_MOVING_TO_TARGET:
				this.drawChessMovingToTarget(canvas);
				break;
			default:
				break;
			}
			mSurfaceHolder.unlockCanvasAndPost(canvas);

			this.fiveChessActivity.invalidateProgressBar();
		} else {
			Log.d(TAG, "mholde=" + mSurfaceHolder + "  canvas=" + canvas);
		}
	}

	/**
	 * Each call starts a new thread that resets the flight and redraws until isAnimating turns
	 * false; an interrupt is only printed and the loop goes on.
	 */
	public void startAnimation() {
		new Thread(new Runnable() {
			public void run() {
				movingPosX = 0.0F;
				bouncePos = 0.0F;
				ChessGameView.this.isAnimating = true;
				gameAnimationStage = ANIMATIN_STAGE_MOVING_TO_START;
				while (ChessGameView.this.isAnimating) {
					try {
						Thread.sleep(ANIMATE_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					ChessGameView.this.drawGame();
				}
			}
		}).start();
	}

	/**
	 * initialize the view
	 */
	void init() {
		nativeAI = AI.getInstance();

		mSurfaceHolder = this.getHolder();
		mSurfaceHolder.addCallback(this);
		gameAnimationStage = ANIMATIN_STAGE_STATIC;
		// A translucent format with the view on top lets cleared pixels show the views beneath.
		mSurfaceHolder.setFormat(PixelFormat.TRANSLUCENT);
		this.setZOrderOnTop(true);
		chessPaint = new Paint();
		chessPaint.setAntiAlias(true);

		clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		setTargetChess(-1, -1);

	}

	/**
	 * 绘制移动的棋子
	 * 
	 * @param canvas
	 */
	private void drawChessMovingToTarget(Canvas canvas) {
		Bitmap chessBitmap;
		// AI stones fly straight with no wobble; a player stone stops moving when there is no
		// target.
		if (this.fiveChessActivity.getRole() == ChessMapRating.ROLE_AI) {
			chessBitmap = mWhiteMoving;
			amplitude = 0;
			amplitudeStep = 0;
			bouncePos = 0;
		} else {
			chessBitmap = mBlackMoving;
			if (this.targetChess[0] == -1) { // game over
				pace = 0.0F;
			}
		}

		// The flight ends once the horizontal distance is covered; a target straight below the
		// start point ends at once, so the slope below is only computed for a non-zero distance.
		if ((Math.abs(this.targetLocation[0] - this.startArea[0]) <= Math
				.abs(movingPosX))) {
			this.fiveChessActivity.increaseSuccessPlacedChess();
			this.gameAnimationStage = ANIMATIN_STAGE_STATIC;
			this.fiveChessActivity.placeChess(targetChess[0], targetChess[1]);
		} else {
			// Example: start (500,100), target (200,700), movingPosX -30 gives x 470 and y
			// -30*600/-300 + 100 = 160, before the wobble.
			float curX = startArea[0] + movingPosX;
			float curY = movingPosX * (this.targetLocation[1] - startArea[1])
					/ (this.targetLocation[0] - this.startArea[0]);
			curY += (this.startArea[1] + this.bouncePos);
			canvas.drawBitmap(chessBitmap, curX, curY, this.chessPaint);
			if (targetChess[0] != -1) {
				canvas.drawBitmap(mTarget, this.targetLocation[0],
						this.targetLocation[1], this.chessPaint);
			}
			if (this.targetLocation[0] > this.startArea[0]) {
				movingPosX += pace;
			} else {
				movingPosX -= pace;
			}
			// Wobble example: amplitude 60, step 15 gives 15, 30, 45, 60, 75, then turns and falls
			// to -75 before rising again.
			if (amplitude > 0) {
				if (movingPosYUp) {
					bouncePos += amplitudeStep;
					if (bouncePos > amplitude) {
						movingPosYUp = false;
					}
				} else {
					bouncePos -= amplitudeStep;
					if (bouncePos < -amplitude) {
						movingPosYUp = true;
					}
				}
			}
		}
	}

	/**
	 * 绘制移动到"手"位置的棋子
	 * 
	 * @param canvas
	 */
	private void drawChessMovingToStartArea(Canvas canvas) {
		// Example: table at (100,800) with width 400 gives start point (300,600); the slope is -1,
		// so y = 800 - movingPosX.
		float curX = tableX + movingPosX;
		float curY = tableY + movingPosX * (this.startArea[1] - tableY)
				/ (this.startArea[0] - tableX);
		// Arrival, on reaching the start point's x or rising to its y, resets pace, wobble and
		// position for the target leg.
		if ((startArea[0] <= curX) || (startArea[1] >= curY)) {
			this.pace = 0;
			amplitude = 0;
			movingPosX = 0;
			bouncePos = 0;
			gameAnimationStage = ANIMATIN_STAGE_IN_START_AREA;
		} else {
			Bitmap bitmap;
			if (this.fiveChessActivity.getRole() == ChessMapRating.ROLE_AI) {
				bitmap = mWhiteMoving;
			} else {
				bitmap = mBlackMoving;
			}
			canvas.drawBitmap(bitmap, curX, curY, this.chessPaint);
			if (targetChess[0] != -1) {
				canvas.drawBitmap(mTarget, this.targetLocation[0],
						this.targetLocation[1], this.chessPaint);
			}
			if (startArea[0] > tableX) {
				movingPosX += pace;
			} else {
				movingPosX -= pace;
			}
		}
	}

	/**
	 * Turns a score into the player stone's speed and wobble: 90 or more gives no wobble, below 90
	 * the amplitude is (90 - score) * 2 with a finer step above 60. Example: distance 600 gives
	 * standardPace 0.3; score 80 gives amplitude 20, step 2 and pace 0.3 * 80 * 3 / 80 = 0.9 px
	 * per frame.
	 */
	public void setPsyScore(int score) {
		if (this.targetChess[0] == -1) { // game over
			pace = 0.0F;
		}

		if (this.standardPace == 0) {
			final int STEPS = 2000;
			standardPace = (float) Math.abs(startArea[0] - this.targetLocation[0]) / STEPS;
		}
		if (this.fiveChessActivity.getRole() == ChessMapRating.ROLE_AI) {

		} else {
			if (score >= 90) {
				amplitudeStep = 0;
				amplitude = 0;
			} else {
				amplitude = (90 - score) * 2;
				if (score > 60) {
					amplitudeStep = amplitude / 8;
				} else {
					amplitudeStep = amplitude / 4;
				}
			}
			final int stepScore = 3;
			final int fullScore = 80;
			pace = (float) (standardPace * score) * stepScore / fullScore;
		}

	}

	/**
	 * The distance divided by 100, so an AI stone crosses in 100 frames, at least 3 seconds.
	 */
	private float getAIPace() {
		final int STEPS = 2000;
		// 水平移动进度
		float deltaPos = (float) Math.abs(startArea[0] - this.targetLocation[0])
				/ STEPS;
		return deltaPos * 20;
	}

	/**
	 * 80/2000 of the distance, so the start leg takes 25 frames; with the table example above, 200
	 * / 25 = 8 px per frame.
	 */
	private float getStartAreaPace() {
		final int STEPS = 2000;
		// 水平移动进度
		float deltaPos = (float) (startArea[0] - tableX) / STEPS;
		return deltaPos * 80;
	}

	/**
	 * 让AI选定下一步落子位置
	 * 
	 * @return 无子可放时返回2，否则返回-1
	 */
	public int placeNextAIPos() {
		Log.v(TAG, "getNextChess()");
		ChessMapRating[] chessPositions = nativeAI.getChessMapScores();
		if (chessPositions.length == 0) { // 无子可放
			return AI.CHESS_STATUS_DRAW;
		}
		Comparator comparator = new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				ChessMapRating c1 = (ChessMapRating) lhs;
				ChessMapRating c2 = (ChessMapRating) rhs;
				// Sorts in descending score order; Arrays.sort is stable for objects, so among
				// equal scores the first one the AI listed is chosen.
				return c1.score < c2.score ? 1 : (c1.score == c2.score ? 0 : -1);
			}
		};
		Arrays.sort(chessPositions, comparator);
		setTargetChess(chessPositions[0].x, chessPositions[0].y);
		return AI.CHESS_STATUS_OK;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Resets the target and motion for the next stone and starts its flight to the start point; a
	 * non-negative status from placeNextAIPos ends the game.
	 */
	public void chessDown(int role) {
		this.setTargetChess(-1, -1);
		movingPosX = 0.0F;
		movingPosYUp = true;
		bouncePos = 0.0F;
		if ((role != ChessMapRating.ROLE_PLAYER)) {
			fiveChessActivity.startTimer();
		} else {
			int result = placeNextAIPos();
			if (result >= 0) {
				this.fiveChessActivity.gameOver();
			}
		}
		this.gameAnimationStage = ANIMATIN_STAGE_MOVING_TO_START;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Taps are taken only when it is not the AI's role and no stone is flying to a target.
		if ((fiveChessActivity.getRole() != ChessMapRating.ROLE_AI)
				&& ((gameAnimationStage != ANIMATIN_STAGE_MOVING_TO_TARGET) || targetChess[0] == -1)) {
			int action = event.getAction();
			float ex = event.getX();
			float ey = event.getY();
			if (ex > boardX && ex < boardX + boardW && ey > boardY
					&& ey < boardY + boardH && action == MotionEvent.ACTION_UP) {
				// Example: boardX 20, cell width 40, tap at x 145 gives (125)/40 = column 3; both
				// axes are clamped to CHESS_COLUMNS - 1.
				int cx = Math.min((int) (ex - this.boardX) / mChessW, AI.CHESS_COLUMNS - 1);
				int cy = Math.min((int) (ey - this.boardY) / mChessH, AI.CHESS_COLUMNS - 1);

				if (canAdd(cx, cy)) {
					this.standardPace = 0;
					// The animation thread is started on the first accepted tap; surfaceCreated
					// starts it again after the surface was lost.
					if (!gameStarted) {
						fiveChessActivity.startTimer();
						gameStarted = true;
						fiveChessActivity.notifyGameStarted();
						this.startAnimation();
					}
					setTargetChess(cx, cy);
					// An accepted tap skips the start leg and sends the stone straight to its
					// target.
					gameAnimationStage = ANIMATIN_STAGE_MOVING_TO_TARGET;
				}
			}
		}

		// Every event is consumed, whether or not it was accepted.
		return true;
	}

	/**
	 * Stones are 3/4 of a cell wide; as a side effect the offsets that centre a stone in a cell
	 * are set. Example: boardX 20, cell 40 gives size 30 and offset 20 + 20 - 15 = 25. mChessW
	 * must already be set.
	 */
	private Bitmap createChess(int boardWidth, int boardHeigth, int type) {
		int chessW = boardW / AI.CHESS_COLUMNS;

		int chessSize = chessW * 3 / 4;

		chessOnBoardOffsetX = boardX + this.mChessW / 2 - chessSize / 2;
		chessOnBoardOffsetY = boardY + this.mChessH / 2 - chessSize / 2;

		Bitmap bitmap = Bitmap.createBitmap(chessSize, chessSize,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		Drawable d;
		// Type codes 0 to 6 select the drawable; any other code falls back to the black stone.
		switch (type) {
		case 0:
			d = this.getResources().getDrawable(R.drawable.fc_black_chess);
			break;
		case 1:
			d = this.getResources().getDrawable(R.drawable.fc_white_chess);
			break;
		case 2:
			d = this.getResources()
					.getDrawable(R.drawable.fc_black_chess_move);
			break;
		case 3:
			d = this.getResources()
					.getDrawable(R.drawable.fc_white_chess_move);
			break;
		case 4:
			d = this.getResources().getDrawable(R.drawable.fc_black_chess_frame);
			break;
		case 5:
			d = this.getResources().getDrawable(R.drawable.fc_white_chess_frame);
			break;
		case 6:
			d = this.getResources().getDrawable(R.drawable.fc_target);
			break;
		default:
			d = this.getResources().getDrawable(R.drawable.fc_black_chess);
			break;
		}
		d.setBounds(0, 0, chessSize, chessSize);
		d.draw(canvas);
		return bitmap;
	}

	/**
	 * Pixel position of the stone bitmap in cell (0,0); cell (x,y) adds x * mChessW and y *
	 * mChessH.
	 */
	private int chessOnBoardOffsetX;

	private int chessOnBoardOffsetY;

	private void drawChess(Canvas canvas) {
		int map[][] = nativeAI.getChessMap();
		for (int x = 0; x < AI.CHESS_COLUMNS; x++) {
			for (int y = 0; y < AI.CHESS_COLUMNS; y++) {
				int chess = map[x][y];
				if (chess == ChessMapRating.ROLE_AI) { // draw white chess
					canvas.drawBitmap(mWhite, this.chessOnBoardOffsetX
							+ (x * mChessW), this.chessOnBoardOffsetY
							+ (y * mChessH), this.chessPaint);
				} else if (chess == ChessMapRating.ROLE_PLAYER) { // draw black chess
					canvas.drawBitmap(mBlack, this.chessOnBoardOffsetX
							+ (x * mChessW), this.chessOnBoardOffsetY
							+ (y * mChessH), this.chessPaint);
				}
			}
		}

		Bitmap chessState = null;
		// lastChess holds the role, then the column and row, of the last stone; for any other role
		// no marker is drawn.
		int[] lastChess = fiveChessActivity.getLastChess();
		// 画最后落子的标记
		switch (lastChess[0]) {
		case ChessMapRating.ROLE_PLAYER:
			chessState = this.mBlackFocus;
			break;
		case ChessMapRating.ROLE_AI:
			chessState = this.mWhiteFocus;
			break;
		default:break;
		}
		if (chessState != null) {
			canvas.drawBitmap(chessState, this.chessOnBoardOffsetX
					+ (lastChess[1] * mChessW), this.chessOnBoardOffsetY
					+ (lastChess[2] * mChessH), this.chessPaint);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The thread is restarted only if it was running when the surface was destroyed.
		if (surfaceLost) {
			surfaceLost = false;
			this.startAnimation();
		}
	}

	@Override
	public synchronized void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d(TAG, "surfaceChanged");
		// Rectangles arrive as x, y, width, height.
		int rect[] = new int[4];
		fiveChessActivity.getBoardRect(rect);
		boardX = rect[0];
		boardY = rect[1];
		boardW = rect[2];
		boardH = rect[3];
		if (mBlack != null) {
			mBlack.recycle();
		}

		if (mWhite != null) {
			mWhite.recycle();
		}

		// Cell size must be set before createChess, which uses it for the centring offsets.
		mChessW = boardW / AI.CHESS_COLUMNS;
		mChessH = boardH / AI.CHESS_COLUMNS;
		mBlack = createChess(boardW, boardH, 0);
		mWhite = createChess(boardW, boardH, 1);
		mBlackMoving = createChess(boardW, boardH, 2);
		mWhiteMoving = createChess(boardW, boardH, 3);
		mBlackFocus = createChess(boardW, boardH, 4);
		mWhiteFocus = createChess(boardW, boardH, 5);
		mTarget = createChess(boardW, boardH, 6);

		fiveChessActivity.getTableRect(rect);
		this.tableX = rect[0];
		this.tableY = rect[1];

		startArea[0] = tableX + rect[2] / 2;
		startArea[1] = tableY - 200;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("usertrack", "surfaceDestroyed");
		// Remembers whether frames were running so surfaceCreated can resume them.
		surfaceLost = this.isAnimating;
		this.isAnimating = false;
	}

	/**
	 * True only for a free cell while it is the player's turn.
	 */
	public boolean canAdd(int x, int y) {
		if (nativeAI.getChessMap()[x][y] == ChessMapRating.ROLE_FREE
				&& fiveChessActivity.getRole() == ChessMapRating.ROLE_PLAYER) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the live array, so callers see later changes to the target.
	 */
	public int[] getTargetChess() {
		return targetChess;
	}

	public void setTargetChess(int cx, int cy) {
		this.targetChess[0] = cx;
		this.targetChess[1] = cy;
		// Pixel position from the centring offsets and cell size; with -1 it lies one cell outside
		// the board, but the marker is not drawn then.
		this.targetLocation[0] = chessOnBoardOffsetX + (cx * mChessW);
		this.targetLocation[1] = chessOnBoardOffsetY + (cy * mChessH);
	}

}
