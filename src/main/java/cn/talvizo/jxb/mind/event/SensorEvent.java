/*
 * Carries one sensor event as public mutable fields: the constants 0 to 14 name the kinds of
 * event, and the one string slot and four int slots hold whatever values that kind needs.
 */
package cn.talvizo.jxb.mind.event;

public class SensorEvent {
	public static final int ENGINE =0;	
	public static final int PSY_STATE = 1;// 练习进程
	public static final int ERROR = 2;//错误代码
	public static final int PSY_CHART =3;//曲线参数
	public static final int SHUTDOWN = 4;//是否关机
	public static final int LIGHT = 5;//光强
	public static final int HRV = 6;//hrv
	public static final int HEART_RATE =7;//心率
	public static final int PRESSURE =8;//压力
	public static final int RELAX = 9;//放松
	public static final int MUSICS = 10;//音乐名称
	public static final int DATABASE = 11;//数据库信息
	public static final int BATTERY = 12;//电池电量
	public static final int BINA_WAVE =13;//双脑波
	public static final int HRV_VALIDATION = 14;//HRV测评
	/**
	 * No field records which kind an event is, so the slots' meaning depends on context outside
	 * this class.
	 */
	public String strParam0;
	public int intParam0;
	public int intParam1;
	public int intParam2;
	public int intParam3;
}
