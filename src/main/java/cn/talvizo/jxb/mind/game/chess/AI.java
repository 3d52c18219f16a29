/*
 * Keeps one shared game instance for an 11x11 board game whose rules and opponent live in native
 * code, while Java mirrors the board and tracks whether a game is not started, running or over.
 * start must run before placeChess: it clears the board and opens the native game. placeChess then
 * forwards each move, records it unless rejected, and closes the native game once a result of 0, 1
 * or 2 ends it.
 */
package cn.talvizo.jxb.mind.game.chess;

/**
 * 棋类(11x11)游戏引擎
 *
 */
public class AI {
	public static final int CHESS_COLUMNS = 11;

	public static final int CHESS_STATUS_AI_WIN = 1;
	public static final int CHESS_STATUS_DRAW = 2;
	public static final int CHESS_STATUS_OK = -1;
	public static final int CHESS_STATUS_PLAYER_WIN = 0;
	public static final int CHESS_STATUS_REJECTED = -2;

	public static final int GAME_STATUS_NOT_STARTED = 0;

	public static final int GAME_STATUS_OVER = 2;
	public static final int GAME_STATUS_RUNNING = 1;

	private static AI instance;
	
	private int gameStatus = GAME_STATUS_NOT_STARTED;
	
	private int gameResult = CHESS_STATUS_OK;
	
	private int[][] chessMap;
		
	public static AI getInstance() {
		if (instance == null) {
			instance = new AI();
		}
		return instance;
	}

	public int[][] getChessMap() {
		return chessMap;
	}

	public int start() {
		this.chessMap = new int[CHESS_COLUMNS][CHESS_COLUMNS];
		// Every cell is set to ROLE_FREE (2), because Java's default 0 would read as ROLE_PLAYER.
		for (int i = 0; i < CHESS_COLUMNS; i++) {
			for (int j = 0; j < CHESS_COLUMNS; j++) {
				chessMap[i][j] = ChessMapRating.ROLE_FREE;
			}
		}
		this.gameStatus = GAME_STATUS_RUNNING;
		return this.newGame();
	}

	public void stop() {
		// The status check makes stop do nothing once a game has ended, so closeGame is not called
		// twice after placeChess already closed it.
		if (this.gameStatus != GAME_STATUS_OVER) {
			this.gameStatus = GAME_STATUS_OVER;
			this.closeGame();
		}
	}

	public int placeChess(int role, int x, int y) {
		if (this.gameStatus == GAME_STATUS_RUNNING) {
			this.gameResult = placeChess0(role, x, y);
			// 非负结果表示对局已结束(玩家胜、AI胜或平局)
			if (this.gameResult >= CHESS_STATUS_PLAYER_WIN) {
				this.closeGame();
				this.gameStatus = GAME_STATUS_OVER;
			}
			if (this.gameResult != CHESS_STATUS_REJECTED) {
				this.chessMap[x][y] = role;
			}
			return this.gameResult;
		}
		return CHESS_STATUS_REJECTED;
	}

	private native void closeGame();
	public native int newGame();
	public native ChessMapRating[] getChessMapScores();
	public native int placeChess0(int role, int x, int y);	

}
