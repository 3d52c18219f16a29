package cn.talvizo.jxb.mind.game.chess;

public class ChessMapRating {
	public static final int ROLE_AI = 1;
	/**
	 * ROLE_FREE is 2, not 0, so a zero role means the player.
	 */
	public static final int ROLE_FREE = 2;
	public static final int ROLE_PLAYER = 0;
	
	/**得分*/
	public int score;
	
	/**
	 * 下在 (x, y) 象限的角色,
	 * 可以是 {@link #ROLE_AI ROLE_AI},{@link #ROLE_PLAYER ROLE_PLAYER} 或 {@link #ROLE_FREE ROLE_FREE}
	 */
	public int role;
	/**
	 * 横轴上的位置
	 */
	public int x;
	
	/**
	 * 竖轴上的位置
	 */
	public int y;
}
