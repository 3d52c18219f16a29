/*
 * Holds the signed-in user's session, profile and playback settings in one process-wide instance.
 * TalvizoApplication creates it through init and fills it on login; other code reaches it with
 * getInstance. Most fields live only in memory and are lost when the process dies. Age and gender
 * are the exceptions: their setters also write through SPUtil, and their getters read back from
 * SPUtil. clearUserData resets a chosen set of fields both in memory and in SPUtil.
 */
package cn.talvizo.jxb;

import android.content.Context;

import cn.talvizo.jxb.utils.SPUtil;

import java.util.HashSet;
import java.util.Set;

public class TalvizoContext {

	/**
	 * Stays null until init runs; getInstance returns it with no check, so callers before init get
	 * null.
	 */
	private static TalvizoContext sInstance;
	// application context, so the singleton never holds on to an Activity
	private final Context appContext;
	private String sessionId;
	private boolean isLogin = false;
	private String userName;
	private String name;
	private String userId;
	private String photo;

	private String deviceId = "0";
	private boolean isVip = false;
	private String password;

	/**
	 * The gender, age and birthday fields are only written, never read; getGender and getAge
	 * return SPUtil's stored values instead.
	 */
	private String gender = "男";
	private int age = 0;
	private String birthday = "1997-01-01";

	private int mode = 0;
	private int modeStudy = 0;
	/**
	 * The in-memory default of 40 applies only while no login has happened; onLogin loads a stored
	 * value that falls back to 0.
	 */
	private int brainWave = 40;
	private boolean guideOpen = true;
	private boolean guideOpenStudy = true;
	private String backgroundMusic = "";
	private String backgroundMusicStudy = "";
	private boolean pushNotification = true;

	/**
	 * getDevices returns this same set and setDevices replaces the reference, so changes made by
	 * callers show up here directly.
	 */
	private Set<String> devices  = new HashSet<>();
	private String deviceAddress;

	private String resourceRootPath;


	/**
	 * Reads from SPUtil, not from the age field, so a value stored in an earlier run is returned
	 * even though the field starts at 0.
	 */
	public int getAge() {
		return SPUtil.getAge(appContext);
	}

	public void setAge(int age) {
		this.age = age;
		SPUtil.setAge(appContext,age);
	}

	public int getModeStudy() {
		return modeStudy;
	}

	public void setModeStudy(int modeStudy) {
		this.modeStudy = modeStudy;
	}

	public String getBackgroundMusicStudy() {
		return backgroundMusicStudy;
	}

	public void setBackgroundMusicStudy(String backgroundMusicStudy) {
		this.backgroundMusicStudy = backgroundMusicStudy;
	}

	public boolean isGuideOpenStudy() {
		return guideOpenStudy;
	}

	public void setGuideOpenStudy(boolean guideOpenStudy) {
		this.guideOpenStudy = guideOpenStudy;
	}

	public boolean isPushNotification() {
		return pushNotification;
	}

	public void setPushNotification(boolean pushNotification) {
		this.pushNotification = pushNotification;
	}

	private TalvizoContext(Context context) {
		appContext = context;
	}

	/**
	 * Only the first call creates the instance, and later calls are ignored. Synchronizing the
	 * method stops two early callers from creating two instances. The application context is kept
	 * instead of the argument itself.
	 */
	public static final synchronized void init(Context context) {
		if (sInstance == null) {
			sInstance = new TalvizoContext(context.getApplicationContext());
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setIsLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static final TalvizoContext getInstance() {
		return sInstance;
	}

	public Context getContext() {
		return appContext;
	}

	/**
	 * Looks the id up through the application context, so an unknown resource id throws
	 * Resources.NotFoundException.
	 */
	public String getResString(int id){
		return getContext().getString(id);
	}


	/**
	 * getInstance() returns this same object, because the private constructor is only called from
	 * init.
	 */
	public void clearUserData(){

		// isLogin, password, brainWave, deviceAddress, pushNotification, age and gender are not
		// reset here.
		TalvizoContext.getInstance().setUserName("");
		TalvizoContext.getInstance().setSessionId("");
		TalvizoContext.getInstance().setName("");
		TalvizoContext.getInstance().setUserId("");
		TalvizoContext.getInstance().setPhoto("");
		TalvizoContext.getInstance().setDeviceId("");
		TalvizoContext.getInstance().setVip(false);
		TalvizoContext.getInstance().setGuideOpenStudy(true);
		TalvizoContext.getInstance().setGuideOpen(true);
		TalvizoContext.getInstance().setBackgroundMusic("");
		TalvizoContext.getInstance().setBackgroundMusicStudy("");
		TalvizoContext.getInstance().setMode(0);
		TalvizoContext.getInstance().setModeStudy(0);

		// Clears the same keys in storage as in memory, so the cleared state survives a restart.
		SPUtil.setSessionId(appContext, "");
		SPUtil.setUserName(appContext, "");
		SPUtil.setName(appContext, "");
		SPUtil.setUserId(appContext, "");
		SPUtil.setPhoto(appContext, "");
		SPUtil.setDeviceId(appContext, "");
		SPUtil.setVip(appContext, false);
		SPUtil.setGuideOpenStudy(appContext, true);
		SPUtil.setGuideOpen(appContext, true);
		SPUtil.setBackgroundMusicStudy(appContext, "");
		SPUtil.setBackgroundMusic(appContext, "");
		SPUtil.setModeStudy(appContext, 0);
		SPUtil.setMode(appContext, 0);
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public boolean isVip() {
		return isVip;
	}

	public void setVip(boolean vip) {
		isVip = vip;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isGuideOpen() {
		return guideOpen;
	}

	public void setGuideOpen(boolean guideOpen) {
		this.guideOpen = guideOpen;
	}

	public int getBrainWave() {
		return brainWave;
	}

	public void setBrainWave(int brainWave) {
		this.brainWave = brainWave;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getBackgroundMusic() {
		return backgroundMusic;
	}

	public void setBackgroundMusic(String backgroundMusic) {
		this.backgroundMusic = backgroundMusic;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	/**
	 * Like getAge, reads the stored value; the gender field's default of "男" is not what this
	 * returns.
	 */
	public String getGender() {
		return SPUtil.getGender(appContext);
	}

	public void setGender(String gender) {
		this.gender = gender;
		SPUtil.setGender(appContext,gender);
	}

	public Set<String> getDevices() {
		return devices;
	}

	public void setDevices(Set<String> devices) {
		this.devices = devices;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public String getResourceRootPath() {
		return resourceRootPath;
	}

	public void setResourceRootPath(String resourceRootPath) {
		// Guarantees a trailing slash so callers can append a file name; "res" becomes "res/",
		// while "res/" stays as it is. A null argument throws NullPointerException.
		if(resourceRootPath.endsWith("/")){
			this.resourceRootPath = resourceRootPath;
		}else{
			this.resourceRootPath = resourceRootPath + "/";
		}
	}
}
