/*
 * Holder for heart-rate-variability band powers and a time value. The power fields have no Java
 * setters, so only native code fills them. The holder is passed empty into a native HRV read.
 */
package cn.talvizo.jxb.mind.engine;

public class HrvPower {
	private int totalPower;
	private int ultraLowFrequencyPower;
	private int lowFrequencyPower;
	private int mediumFrequencyPower;
	private int highFrequencyPower;
	
	/** time of the data */
    private int time;

    public int getTotalPower() {
		return totalPower;
	}

	public int getUltraLowFrequencyPower() {
		return ultraLowFrequencyPower;
	}

	public int getLowFrequencyPower() {
		return lowFrequencyPower;
	}

	public int getMediumFrequencyPower() {
		return mediumFrequencyPower;
	}

	public int getHighFrequencyPower() {
		return highFrequencyPower;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
