/*
 * Plain record of one history entry: string time and duration, integer readings and a test flag.
 */
package cn.talvizo.jxb.bean;

public class HistoryDataDetail {

	public HistoryDataDetail() {
		super();
	}

	/**
	 * Sets only time, duration and result; all other fields stay 0 or false.
	 */
	public HistoryDataDetail(String time, String duration, int result) {
		super();
		this.time = time;
		this.duration = duration;
		this.result = result;
	}

	public String time;
	public String duration;
	public int result; // 耐受分值
	public int hrvValidation; // 脉象有效性
	public int heartRate;
	public int tired;
	public int stress;
	public int relax;
	public boolean isTest;
	public int resistance;
	public int percent;
	
}
