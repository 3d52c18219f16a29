/*
 * Holder for heart-rate-variability statistics such as NN50, RR range, SDNN and RMSSD. It has
 * getters only, so the fields are filled from outside Java, and it is paired with HrvPower in one
 * native HRV read.
 */
package cn.talvizo.jxb.mind.engine;

public class HrvValue {
    private int nn50;
    /**Heart Rate  */
    private int heartRate;
    private int nn100;
    private int rrMax;
    private int rrMin;
    private int rrRange;
    /**
     * Always five entries. getIarsData returns this same array rather than a copy, so a caller's
     * writes change the holder.
     */
    private int iarsData[]=new int[5];
    private int rrSum;
    private int sdnn;
    private int rmssd;
	public int[] getIarsData() {
		return iarsData;
	}
	public int getRrSum() {
		return rrSum;
	}
	public int getSdnn() {
		return sdnn;
	}
	public int getRmssd() {
		return rmssd;
	}
    public int getHeartRate(){
        return heartRate;
    }
    public int getNn50(){
        return nn50;
    }
    public int getNn100(){
        return nn100;
    }
    public int getRrMax(){
        return rrMax;
    }
    public int getRrMin(){
        return rrMin;
    }
    public int getRrRange(){
        return rrRange;
    }
}
