/*
 * Holds one training session's outcome as plain mutable properties: numeric indices and scores,
 * their text evaluations, identifiers for user, device, serial and program, start and end times,
 * and raw sensor lines. Every getter returns the field as stored and every setter overwrites it
 * without checks, so a field that was never set reads as 0, 0.0 or null. Being Serializable, all
 * of its fields, including the sensorData array, travel through default Java serialization.
 */
package cn.talvizo.jxb.mind.engine;

import java.io.Serializable;

/**
 * 训练结果
 *
 */
public class TrainingResult implements Serializable {

	/**
	 * The int indices default to 0 when never set, so this class alone cannot tell a stored 0 from
	 * a missing value.
	 */
	private int autonomicNervesActive;
	private int autonomicNervesBalance;
	private String deviceId;
	private long endTime;
	private int finishFlag;
	private int heartRate;
	private int mentalStressIndex;
	private int physicalStressIndex;
	private String programName;
	private String programType;
	private int relax;
	private int resistance;
	private int score;
	/**
	 * The setter keeps the caller's array reference and the getter hands back that same reference,
	 * with no copy either way, so a change to the array by either side is seen by both.
	 */
	private String[] sensorData;
	private String serialId;
	private int stability;
	private int stress;
	private long startTime;
	private int hrvValid; //hrv测评有效数据
	private String result; //训练结果

	/**
	 * The two totals are floats while the per-module scores above are ints, so only the totals can
	 * carry fractional values.
	 */
	private float totalScoreResult;//综合得分和评价
	private float totalScore;//综合得分
	/**
	 * These text evaluations are independent of the numeric fields; nothing here derives one from
	 * the other, so whoever fills the object must keep them consistent.
	 */
	private String stressResult;//压力评价结果
	private String  relaxResult;//放松评价结果
	private String  resistanceResult;//抗压评价结果
	private String  stabilityResult;//心率变异性评价结果
	private String  scoreResult; //模块得分
	private String  hrResult;//心率分析结果
	/**
	 * @return the resistanceResult
	 */
	public String getResistanceResult() {
		return resistanceResult;
	}

	/**
	 * @param resistanceResult the resistanceResult to set
	 */
	public void setResistanceResult(String resistanceResult) {
		this.resistanceResult = resistanceResult;
	}

	/**
	 * @return the totalScore
	 */
	public float getTotalScore() {
		return totalScore;
	}

	/**
	 * @param totalScore the totalScore to set
	 */
	public void setTotalScore(float totalScore) {
		this.totalScore = totalScore;
	}

	/**
	 * @return the totalScoreResult
	 */
	public float getTotalScoreResult() {
		return totalScoreResult;
	}

	/**
	 * @param totalScoreResult the totalScoreResult to set
	 */
	public void setTotalScoreResult(float totalScoreResult) {
		this.totalScoreResult = totalScoreResult;
	}

	/**
	 * @return the stabilityResult
	 */
	public String getStabilityResult() {
		return stabilityResult;
	}

	/**
	 * @param stabilityResult the stabilityResult to set
	 */
	public void setStabilityResult(String stabilityResult) {
		this.stabilityResult = stabilityResult;
	}

	/**
	 * @return the scoreResult
	 */
	public String getScoreResult() {
		return scoreResult;
	}

	/**
	 * @param scoreResult the scoreResult to set
	 */
	public void setScoreResult(String scoreResult) {
		this.scoreResult = scoreResult;
	}

	/**
	 * @return the hrResult
	 */
	public String getHrResult() {
		return hrResult;
	}

	/**
	 * @param hrResult the hrResult to set
	 */
	public void setHrResult(String hrResult) {
		this.hrResult = hrResult;
	}

	/**
	 * @return the stressResult
	 */
	public String getStressResult() {
		return stressResult;
	}

	/**
	 * @param stressResult the stressResult to set
	 */
	public void setStressResult(String stressResult) {
		this.stressResult = stressResult;
	}

	/**
	 * @return the relaxResult
	 */
	public String getRelaxResult() {
		return relaxResult;
	}

	/**
	 * @param relaxResult the relaxResult to set
	 */
	public void setRelaxResult(String relaxResult) {
		this.relaxResult = relaxResult;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public int getMentalStressIndex() {
		return mentalStressIndex;
	}

	public void setMentalStressIndex(int mentalStressIndex) {
		this.mentalStressIndex = mentalStressIndex;
	}

	public int getHrvValid() {
		return hrvValid;
	}

	public void setHrvValid(int hrvValid) {
		this.hrvValid = hrvValid;
	}

	/**
	 * userId's field is declared at the end of the class; Java allows this, so these accessors
	 * behave like the others.
	 */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getSerialId() {
		return serialId;
	}

	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}

	public String getProgramType() {
		return programType;
	}

	public void setProgramType(String programType) {
		this.programType = programType;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	public String[] getSensorData() {
		return sensorData;
	}

	public void setSensorData(String[] sensorData) {
		this.sensorData = sensorData;
	}

	/**
	 * startTime and endTime are stored as raw longs with no unit or ordering check, so an endTime
	 * earlier than startTime is kept as given.
	 */
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getStability() {
		return stability;
	}

	public void setStability(int stability) {
		this.stability = stability;
	}

	public int getFinishFlag() {
		return finishFlag;
	}

	public void setFinishFlag(int finishFlag) {
		this.finishFlag = finishFlag;
	}

	public int getStress() {
		return stress;
	}

	public void setStress(int stress) {
		this.stress = stress;
	}

	public int getRelax() {
		return relax;
	}

	public void setRelax(int relax) {
		this.relax = relax;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}


    /**
     * The stress and autonomic indices below follow the same pattern: stored and returned
     * unchanged, with no range enforced, negatives included.
     */
    public int getPhysicalStressIndex() {
        return physicalStressIndex;
    }

    public void setPhysicalStressIndex(int physicalStressIndex) {
        this.physicalStressIndex = physicalStressIndex;
    }

    public int getAutonomicNervesBalance() {
        return autonomicNervesBalance;
    }

    public void setAutonomicNervesBalance
            (int autonomicNervesBalance) {
		this.autonomicNervesBalance = autonomicNervesBalance;
	}

	public int getAutonomicNervesActive() {
		return autonomicNervesActive;
	}

	public void setAutonomicNervesActive
            (int autonomicNervesActive) {
		this.autonomicNervesActive = autonomicNervesActive;
	}

	public int getResistance() {
        return resistance;
    }

    public void setResistance(int resistance) {
        this.resistance = resistance;
    }

	private String userId;
}
