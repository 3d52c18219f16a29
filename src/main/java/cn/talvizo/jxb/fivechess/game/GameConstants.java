/*
 * Two separate groups of int codes: message kinds and play modes. Values overlap across the groups
 * (ADD_CHESS and MODE_FIGHT are both 1), so the context decides the meaning.
 */
package cn.talvizo.jxb.fivechess.game;

/**
 * 该类保存游戏中用到的常量
 */
public class GameConstants {
    public static final int ADD_CHESS = 1;
    public static final int GAME_OVER = 0;
    public static final int ACTIVE_CHANGE = 2;

    //本地双人对战模式
    public static final int MODE_FIGHT = 1;
    //单人模式
    public static final int MODE_SINGLE = 0;
    //网络对战模式
    public static final int MODE_NET = 2;
}
