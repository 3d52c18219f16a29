/*
 * Callback interface through which the engine reports errors, engine and psychology states, chart
 * points, light, HRV, heart-rate, pressure and relax readings, music switches, battery level,
 * BinaWave data, HRV validation and the final TrainingResult; an implementer must provide every
 * method.
 */
package cn.talvizo.jxb.mind.event;

import cn.talvizo.jxb.mind.engine.BinaWave;
import cn.talvizo.jxb.mind.engine.HrvPower;
import cn.talvizo.jxb.mind.engine.HrvValue;
import cn.talvizo.jxb.mind.engine.TrainingResult;

public interface SensorEventListener {
	int ERROR_CODE_OK = 0;
	int ERROR_CODE_SENSOR_ERROR = -1001;// 传感器模块错误
	/**
	 * ERROR_CODE_SENSOR_OK is -100, not 0, so a check against ERROR_CODE_OK alone won't match it.
	 */
	int ERROR_CODE_SENSOR_OK = -100;
	int ERROR_CODE_SENSOR_INITIALIZING = -1002;// 初始化中
	void onError(int errorCode);
	void onEngineState(int duration, int curTime, int state);//程序状态
	void onPsychologyState(int state, int param0, int param1);//运动状态
	void onPsychologyChart(int curTime, int value, int type);//参数
	void onTrainingResult(TrainingResult result);

	void onLightData(int light);//原始光强
	void onHrvData(int time, HrvValue hrvValue, HrvPower hrvPower);//HRV变异性
	void onHeartRateData(int time, int hr);//心率
	void onPressureData(int time, int pressure);//压力
	void onRelaxData(int time, int relax);//放松情况
	void onMusicSwitched(int cmd, int tableId, String musicName);//音乐信息
	void onBattery(int pow);//电池电量
    void onBinaWave(int state, BinaWave binaData);//双脑波
	void onHRVValidation(int value, int abnorFlag, int validCount);//HRV测评
}
