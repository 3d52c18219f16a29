/*
 * Fills caller-supplied collections with fixed injection metadata, keyed by fully qualified
 * annotation and class names, so the RoboGuice AnnotationDatabase base type can be queried without
 * scanning classes. Three fill methods write into a two-level map: annotation name, then class
 * name, then a set of member names (fields, methods, or constructor signatures). The other two
 * fill methods add to flat sets: one lists the classes that hold injection points, the other lists
 * the types that can be bound. Each method only adds to what it is given and returns nothing, so
 * the caller owns the collections and decides when, and in what order, to fill them.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Store injected fields names and types.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {

  /**
   * Registers annotated fields for three annotations (InjectView, Inject, InjectExtra) in the
   * caller's map. The inner map for each annotation is reused if it already exists, so entries
   * added earlier for other classes stay in place. A class listed under two annotations, such as
   * MusicPlayActivity under InjectView and InjectExtra, lands in two separate inner maps and never
   * collides. A null argument throws NullPointerException at the first get.
   */
  @Override
  public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToFieldSet) {

{
	// Each annotation gets its own brace block so the same local names (annotationClassName and
	// the inner map) can be declared again in the next block without clashing.
	String annotationClassName = "roboguice.inject.InjectView";
	// Looks up the inner map for this annotation first. If an earlier call or another source
	// already created it, that map is extended rather than replaced.
	Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
	// When nothing is mapped yet, a new empty HashMap is created and stored under the annotation
	// name before any class is added. Without this the put calls below would have nowhere to
	// write.
	if(mapClassWithInjectionNameToFieldSet == null) {//not yet mapped
		mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
		mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
	}
	// Each class gets its own new HashSet, so the sets are never shared between classes, and a
	// repeated add of the same name would be ignored.
	Set<String> fieldNameSet = new HashSet<String>();
	fieldNameSet.add("followers");
	fieldNameSet.add("toolbar");
	// HashMap.put replaces any set already stored for this class under this annotation; the names
	// are not merged. A set placed there earlier for MyFollowersActivity would be lost.
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.MyFollowersActivity", fieldNameSet);
	Set<String> fieldNameSet1 = new HashSet<String>();
	fieldNameSet1.add("toolbar");
	fieldNameSet1.add("progressPercent");
	fieldNameSet1.add("progressBar");
	fieldNameSet1.add("startOrPause");
	fieldNameSet1.add("progressData");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.DownloadActivity", fieldNameSet1);
	Set<String> fieldNameSet2 = new HashSet<String>();
	fieldNameSet2.add("time");
	fieldNameSet2.add("toolbar");
	fieldNameSet2.add("countDown");
	fieldNameSet2.add("heartRateTxt");
	fieldNameSet2.add("circleLayout");
	fieldNameSet2.add("outline");
	fieldNameSet2.add("testWarning");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.TestingActivity", fieldNameSet2);
	Set<String> fieldNameSet3 = new HashSet<String>();
	fieldNameSet3.add("imageView");
	fieldNameSet3.add("skipTxt");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.NoDeviceActivity", fieldNameSet3);
	Set<String> fieldNameSet4 = new HashSet<String>();
	fieldNameSet4.add("identifyCode");
	fieldNameSet4.add("toolbar");
	fieldNameSet4.add("submit");
	fieldNameSet4.add("layout");
	fieldNameSet4.add("telNum");
	fieldNameSet4.add("newCode");
	fieldNameSet4.add("getIdentifyCode");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.ForgetCodeActivity", fieldNameSet4);
	Set<String> fieldNameSet5 = new HashSet<String>();
	fieldNameSet5.add("viewPager");
	fieldNameSet5.add("toolbar");
	fieldNameSet5.add("foreNoticeTxt");
	fieldNameSet5.add("playTxt");
	fieldNameSet5.add("playLayout");
	fieldNameSet5.add("playImg");
	fieldNameSet5.add("foreNoticeImg");
	fieldNameSet5.add("foreNoticeLayout");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.VideoListActivity", fieldNameSet5);
	Set<String> fieldNameSet6 = new HashSet<String>();
	fieldNameSet6.add("lastTestTime");
	fieldNameSet6.add("lastScore");
	fieldNameSet6.add("pressIndex");
	fieldNameSet6.add("btTipsTxt");
	fieldNameSet6.add("navigationView");
	fieldNameSet6.add("drawer");
	fieldNameSet6.add("historyData");
	fieldNameSet6.add("quickRelax");
	fieldNameSet6.add("aboutUs");
	fieldNameSet6.add("noData");
	fieldNameSet6.add("signOut");
	fieldNameSet6.add("myFans");
	fieldNameSet6.add("video");
	fieldNameSet6.add("fatigueIndex");
	fieldNameSet6.add("versionTxt");
	fieldNameSet6.add("pushNotificationLevel");
	fieldNameSet6.add("wave2");
	fieldNameSet6.add("wave1");
	fieldNameSet6.add("wave3");
	fieldNameSet6.add("pushNotification");
	fieldNameSet6.add("versionUpdate");
	fieldNameSet6.add("userSet");
	fieldNameSet6.add("connectBt");
	fieldNameSet6.add("systemInfo");
	fieldNameSet6.add("hasData");
	fieldNameSet6.add("brainRelax");
	// NewMainActivity has the largest set here, 26 view field names. The Inject block later maps
	// the same class to updateChecker in a different inner map, so both lists survive.
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.NewMainActivity", fieldNameSet6);
	Set<String> fieldNameSet7 = new HashSet<String>();
	fieldNameSet7.add("toolbar");
	fieldNameSet7.add("userInfo");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.UserSettingActivity", fieldNameSet7);
	Set<String> fieldNameSet8 = new HashSet<String>();
	fieldNameSet8.add("praiseCount");
	fieldNameSet8.add("toolbar");
	fieldNameSet8.add("playCount");
	fieldNameSet8.add("videoImg");
	fieldNameSet8.add("describe");
	fieldNameSet8.add("star");
	fieldNameSet8.add("playImg");
	fieldNameSet8.add("type");
	fieldNameSet8.add("director");
	fieldNameSet8.add("videoName");
	fieldNameSet8.add("deadline");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.VideoDetailActivity", fieldNameSet8);
	Set<String> fieldNameSet9 = new HashSet<String>();
	fieldNameSet9.add("toolbar");
	fieldNameSet9.add("environmentSetting");
	fieldNameSet9.add("startOrPause");
	fieldNameSet9.add("next");
	fieldNameSet9.add("btTipsTxt");
	fieldNameSet9.add("back");
	fieldNameSet9.add("musicName");
	fieldNameSet9.add("backImg");
	fieldNameSet9.add("currentTime");
	fieldNameSet9.add("guideLabel");
	fieldNameSet9.add("progressBar");
	fieldNameSet9.add("heartRateTxt");
	fieldNameSet9.add("playMode");
	fieldNameSet9.add("switchGuide");
	fieldNameSet9.add("totalTime");
	// MusicPlayActivity appears again in the InjectExtra block with the field from. Because that
	// block writes to the InjectExtra inner map, this 15-name view set is not overwritten.
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.MusicPlayActivity", fieldNameSet9);
	Set<String> fieldNameSet10 = new HashSet<String>();
	fieldNameSet10.add("startGuideTv");
	fieldNameSet10.add("chessGameView");
	fieldNameSet10.add("tableView");
	fieldNameSet10.add("heartTv");
	fieldNameSet10.add("clockTv");
	fieldNameSet10.add("boardView");
	fieldNameSet10.add("progressBar");
	fieldNameSet10.add("psyScoreTv");
	// Class keys are full dotted names, including nested packages such as fivechess.animated, so
	// lookups must use the same fully qualified form.
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.fivechess.animated.FiveChessActivity", fieldNameSet10);
	Set<String> fieldNameSet11 = new HashSet<String>();
	fieldNameSet11.add("upload");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.TestUploadDataActivity", fieldNameSet11);
	Set<String> fieldNameSet12 = new HashSet<String>();
	fieldNameSet12.add("heartTxt");
	fieldNameSet12.add("circleProgressView");
	fieldNameSet12.add("stressTxt");
	fieldNameSet12.add("toolbar");
	fieldNameSet12.add("scoreLevel");
	fieldNameSet12.add("beginTrain");
	fieldNameSet12.add("tiredTxt");
	fieldNameSet12.add("stressScore");
	fieldNameSet12.add("heartLevel");
	fieldNameSet12.add("accuracyTv");
	fieldNameSet12.add("scoreTxt");
	fieldNameSet12.add("stressLevel");
	fieldNameSet12.add("tiredLevel");
	fieldNameSet12.add("suggestion");
	fieldNameSet12.add("circleProgressView1");
	fieldNameSet12.add("stressImg");
	fieldNameSet12.add("heartScore");
	fieldNameSet12.add("tiredImg");
	fieldNameSet12.add("tiredScore");
	// TestResultActivity's set holds 19 names. Set order is not kept, so no code should depend on
	// the order in which fields come back.
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.TestResultActivity", fieldNameSet12);
	Set<String> fieldNameSet13 = new HashSet<String>();
	fieldNameSet13.add("serialLayout");
	fieldNameSet13.add("toolbar");
	fieldNameSet13.add("serialId");
	fieldNameSet13.add("softVersionLayout");
	fieldNameSet13.add("versionLayout");
	fieldNameSet13.add("hardwareSoftVersion");
	fieldNameSet13.add("versionCode");
	fieldNameSet13.add("hardwareVersion");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.AboutUsActivity", fieldNameSet13);
	Set<String> fieldNameSet14 = new HashSet<String>();
	fieldNameSet14.add("register");
	fieldNameSet14.add("rootLayout");
	fieldNameSet14.add("logo");
	fieldNameSet14.add("clearUserName");
	fieldNameSet14.add("clearPassword");
	fieldNameSet14.add("linearLayout");
	fieldNameSet14.add("userName");
	fieldNameSet14.add("forgetCode");
	fieldNameSet14.add("password");
	fieldNameSet14.add("loginBtn");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.LoginActivity", fieldNameSet14);
	Set<String> fieldNameSet15 = new HashSet<String>();
	fieldNameSet15.add("passwordTxt");
	fieldNameSet15.add("confirmPasswordTxt");
	fieldNameSet15.add("nextStep");
	fieldNameSet15.add("userNameTxt");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.RegisterFirstStepFragment", fieldNameSet15);
	Set<String> fieldNameSet16 = new HashSet<String>();
	fieldNameSet16.add("hrvImg");
	fieldNameSet16.add("helpImg");
	fieldNameSet16.add("butterfly");
	fieldNameSet16.add("ball");
	fieldNameSet16.add("progressView");
	fieldNameSet16.add("heartImage");
	fieldNameSet16.add("background");
	fieldNameSet16.add("score");
	fieldNameSet16.add("yogaHeart");
	fieldNameSet16.add("timeText");
	fieldNameSet16.add("heartText");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.YogaActivity", fieldNameSet16);
	Set<String> fieldNameSet17 = new HashSet<String>();
	fieldNameSet17.add("evaluate_result");
	fieldNameSet17.add("musicRelax");
	fieldNameSet17.add("toolbar");
	fieldNameSet17.add("tree");
	fieldNameSet17.add("nextStep");
	fieldNameSet17.add("sleepTrain");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.EvaluateResultActivity", fieldNameSet17);
	Set<String> fieldNameSet18 = new HashSet<String>();
	fieldNameSet18.add("toolbar");
	fieldNameSet18.add("systemInfo");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.SystemInfoActivity", fieldNameSet18);
	Set<String> fieldNameSet19 = new HashSet<String>();
	fieldNameSet19.add("time");
	fieldNameSet19.add("toolbar");
	fieldNameSet19.add("countDown");
	fieldNameSet19.add("heartRateTxt");
	fieldNameSet19.add("starSky");
	fieldNameSet19.add("river");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.EvaluateActivity", fieldNameSet19);
	Set<String> fieldNameSet20 = new HashSet<String>();
	fieldNameSet20.add("blackChess");
	// RobotGameActivity and RobotGameNativeAIActivity both list blackChess. They are separate
	// keys, each with its own set, so the shared name causes no conflict.
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.fivechess.activity.RobotGameActivity", fieldNameSet20);
	Set<String> fieldNameSet21 = new HashSet<String>();
	fieldNameSet21.add("toolbar");
	fieldNameSet21.add("helpView");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.HelpActivity", fieldNameSet21);
	Set<String> fieldNameSet22 = new HashSet<String>();
	fieldNameSet22.add("videoView");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.VideoPlayActivity", fieldNameSet22);
	Set<String> fieldNameSet23 = new HashSet<String>();
	fieldNameSet23.add("chooseBirthday");
	fieldNameSet23.add("nameTxt");
	fieldNameSet23.add("uploadPicture");
	fieldNameSet23.add("chooseGender");
	fieldNameSet23.add("telNumTxt");
	fieldNameSet23.add("nextStep");
	fieldNameSet23.add("emailTxt");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.RegisterSecondStepFragment", fieldNameSet23);
	Set<String> fieldNameSet24 = new HashSet<String>();
	fieldNameSet24.add("blackChess");
	fieldNameSet24.add("timerTxt");
	fieldNameSet24.add("chessBoard");
	fieldNameSet24.add("heartText");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.fivechess.activity.RobotGameNativeAIActivity", fieldNameSet24);
	Set<String> fieldNameSet25 = new HashSet<String>();
	fieldNameSet25.add("heartTxt");
	fieldNameSet25.add("stressTxt");
	fieldNameSet25.add("toolbar");
	fieldNameSet25.add("stressLayout");
	fieldNameSet25.add("stressScore");
	fieldNameSet25.add("heartLevel");
	fieldNameSet25.add("heartImg");
	fieldNameSet25.add("scoreTxt");
	fieldNameSet25.add("scoreProgress");
	fieldNameSet25.add("stressLevel");
	fieldNameSet25.add("suggestion");
	fieldNameSet25.add("cupImg");
	fieldNameSet25.add("stressImg");
	fieldNameSet25.add("heartScore");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.TrainReportActivity", fieldNameSet25);
	Set<String> fieldNameSet26 = new HashSet<String>();
	fieldNameSet26.add("webView");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.WebViewActivity", fieldNameSet26);
	Set<String> fieldNameSet27 = new HashSet<String>();
	fieldNameSet27.add("viewPager");
	fieldNameSet27.add("toolbar");
	fieldNameSet27.add("titles");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.NewHistoryDataActivity", fieldNameSet27);}
	
	{
	// The Inject block follows the same get-or-create pattern. If the caller's map already holds
	// an Inject entry for a class key used here, such as one from the constructor method, that
	// class's set would be replaced.
	String annotationClassName = "com.google.inject.Inject";
	Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
	if(mapClassWithInjectionNameToFieldSet == null) {//not yet mapped
		mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
		mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
	}
	Set<String> fieldNameSet28 = new HashSet<String>();
	fieldNameSet28.add("uiBus");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.UartService", fieldNameSet28);
	Set<String> fieldNameSet29 = new HashSet<String>();
	fieldNameSet29.add("ignored");
	// The field name ignored is stored as it stands, like any other name.
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.base.RoboAppCompatActivity", fieldNameSet29);
	Set<String> fieldNameSet30 = new HashSet<String>();
	fieldNameSet30.add("uiBus");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.base.BaseFragmentActivity", fieldNameSet30);
	Set<String> fieldNameSet31 = new HashSet<String>();
	fieldNameSet31.add("updateChecker");
	// Second registration of NewMainActivity in this method, but under Inject rather than
	// InjectView, so its InjectView set from the first block is untouched.
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.NewMainActivity", fieldNameSet31);
	Set<String> fieldNameSet32 = new HashSet<String>();
	fieldNameSet32.add("uiBus");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.base.BaseActivity", fieldNameSet32);}
	
	{
	// InjectExtra lists two fields, each in a class that already has InjectView entries. The
	// separate inner map keeps the extra field apart from the view fields.
	String annotationClassName = "roboguice.inject.InjectExtra";
	Map<String, Set<String>> mapClassWithInjectionNameToFieldSet = mapAnnotationToMapClassWithInjectionNameToFieldSet.get(annotationClassName);
	if(mapClassWithInjectionNameToFieldSet == null) {//not yet mapped
		mapClassWithInjectionNameToFieldSet = new HashMap<String, Set<String>>();
		mapAnnotationToMapClassWithInjectionNameToFieldSet.put(annotationClassName, mapClassWithInjectionNameToFieldSet);
	}
	Set<String> fieldNameSet33 = new HashSet<String>();
	fieldNameSet33.add("from");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.MusicPlayActivity", fieldNameSet33);
	Set<String> fieldNameSet34 = new HashSet<String>();
	fieldNameSet34.add("url");
	mapClassWithInjectionNameToFieldSet.put("cn.talvizo.jxb.WebViewActivity", fieldNameSet34);}}

  /**
   * Registers Provides methods by name in the caller's map, using the same get-or-create step for
   * the annotation's inner map. Only AppModule is listed, with three method names. Names carry no
   * parameter types, so overloads of one name could not be told apart in this set.
   */
  @Override
  public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToMethodsSet) {
{
	String annotationClassName = "com.google.inject.Provides";
	Map<String, Set<String>> mapClassWithInjectionNameToMethodSet = mapAnnotationToMapClassWithInjectionNameToMethodsSet.get(annotationClassName);
	if(mapClassWithInjectionNameToMethodSet == null) {//not yet mapped
		mapClassWithInjectionNameToMethodSet = new HashMap<String, Set<String>>();
		mapAnnotationToMapClassWithInjectionNameToMethodsSet.put(annotationClassName, mapClassWithInjectionNameToMethodSet);
	}
	// One set for AppModule holds all three method names. The put below replaces any AppModule set
	// already mapped under Provides.
	Set<String> methodSet = new HashSet<String>();
	methodSet.add("picasso");
	methodSet.add("provideUiBus");
	methodSet.add("provideBackgroundBus");
	mapClassWithInjectionNameToMethodSet.put("cn.talvizo.jxb.module.AppModule", methodSet);}
  }

  /**
   * Registers constructors marked with Inject. Each constructor is a single string: <init>
   * followed by its parameter type names, all joined with colons. The extra nested brace block
   * only scopes the locals and changes nothing. This writes into the Inject inner map, the same
   * key the field method uses, so calling both methods on one map shares that inner map.
   */
  @Override
  public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> mapAnnotationToMapClassWithInjectionNameToConstructorsSet) {
  	{
{
	String annotationClassName = "com.google.inject.Inject";
	Map<String, Set<String>> mapClassWithInjectionNameToConstructorSet = mapAnnotationToMapClassWithInjectionNameToConstructorsSet.get(annotationClassName);
	if(mapClassWithInjectionNameToConstructorSet == null) {//not yet mapped
		mapClassWithInjectionNameToConstructorSet = new HashMap<String, Set<String>>();
		mapAnnotationToMapClassWithInjectionNameToConstructorsSet.put(annotationClassName, mapClassWithInjectionNameToConstructorSet);
	}
	Set<String> constructorSet = new HashSet<String>();
	// UpdateChecker's constructor takes two parameters: a Context, then a UiBus. Parameter order
	// in the string follows the colons left to right.
	constructorSet.add("<init>:android.content.Context:cn.talvizo.jxb.bus.UiBus");
	mapClassWithInjectionNameToConstructorSet.put("cn.talvizo.jxb.update.UpdateChecker", constructorSet);
	Set<String> constructorSet1 = new HashSet<String>();
	// UsbController's constructor string lists three parameter types. Any change to that
	// constructor's parameters would need this string changed to match exactly.
	constructorSet1.add("<init>:android.content.Context:cn.talvizo.jxb.bus.UiBus:cn.talvizo.jxb.bus.BackgroundBus");
	mapClassWithInjectionNameToConstructorSet.put("cn.talvizo.jxb.controller.usb.UsbController", constructorSet1);}
}
  }

  /**
   * Adds 35 class names to the caller's set. This is exactly the set of class keys used across the
   * three map-filling methods above: the field, method and constructor classes combined, with
   * classes such as NewMainActivity and MusicPlayActivity counted once. Adding a class to any of
   * those maps without adding it here would leave the two lists out of step.
   */
  @Override
  public void fillClassesContainingInjectionPointSet(HashSet<String> classesContainingInjectionPointsSet) {
  	{
	// Adds follow no order. Because the target is a HashSet, order and repeats have no effect on
	// the result.
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.DownloadActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.MyFollowersActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.TestingActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.UartService");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.NoDeviceActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.ForgetCodeActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.base.RoboAppCompatActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.VideoListActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.base.BaseFragmentActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.UserSettingActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.NewMainActivity");
	// AppModule appears here only because of its Provides methods; it has no field entries.
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.module.AppModule");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.VideoDetailActivity");
	// UsbController and UpdateChecker appear here only because of their injected constructors.
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.controller.usb.UsbController");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.MusicPlayActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.fivechess.animated.FiveChessActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.TestUploadDataActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.update.UpdateChecker");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.TestResultActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.AboutUsActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.LoginActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.RegisterFirstStepFragment");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.YogaActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.EvaluateResultActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.SystemInfoActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.EvaluateActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.fivechess.activity.RobotGameActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.HelpActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.VideoPlayActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.RegisterSecondStepFragment");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.TrainReportActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.fivechess.activity.RobotGameNativeAIActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.NewHistoryDataActivity");
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.WebViewActivity");
	// BaseActivity is listed as a key only under Inject fields, with uiBus.
	classesContainingInjectionPointsSet.add("cn.talvizo.jxb.base.BaseActivity");}
  }

  /**
   * Adds the type names that may be bound or injected into the caller's set. The list mixes
   * platform widgets, support-library classes, app types and plain Java types. The two
   * FragmentManager names are added only under runtime conditions, so the final set size depends
   * on the FragmentUtil flags when this runs.
   */
  @Override
  public void fillBindableClasses(HashSet<String> injectedClasses) {
  	{
		injectedClasses.add("android.widget.VideoView");
		injectedClasses.add("android.support.v4.view.ViewPager");
		injectedClasses.add("android.support.v7.widget.RecyclerView");
		injectedClasses.add("android.support.v4.widget.DrawerLayout");
		injectedClasses.add("android.widget.FrameLayout");
		// Not every entry is a dotted class name. INT is added as it stands, so any lookup must
		// match this exact string.
		injectedClasses.add("INT");
		injectedClasses.add("android.widget.RadioGroup");
		injectedClasses.add("android.widget.ImageView");
		injectedClasses.add("android.widget.LinearLayout");
		injectedClasses.add("cn.talvizo.jxb.bus.BackgroundBus");
		injectedClasses.add("cn.talvizo.jxb.update.UpdateChecker");
		injectedClasses.add("at.grabner.circleprogress.CircleProgressView");
		injectedClasses.add("cn.talvizo.jxb.bus.UiBus");
		injectedClasses.add("android.widget.CheckBox");
		// String appears here alongside Context and the bus types, which are the parameter types
		// named in the constructor strings above.
		injectedClasses.add("java.lang.String");
		injectedClasses.add("android.widget.TextView");
		injectedClasses.add("android.support.v7.widget.Toolbar");
		injectedClasses.add("cn.talvizo.jxb.fivechess.animated.ChessGameView");
		injectedClasses.add("android.webkit.WebView");
		injectedClasses.add("android.widget.Button");
		// ContentViewListener is added unconditionally with the other fixed names. Only the two
		// FragmentManager entries below are conditional.
		injectedClasses.add("roboguice.inject.ContentViewListener");
		injectedClasses.add("cn.talvizo.jxb.view.SpringProgressView");
		injectedClasses.add("cn.talvizo.jxb.view.GifView");
		injectedClasses.add("android.content.Context");
		injectedClasses.add("android.support.design.widget.NavigationView");
		injectedClasses.add("android.widget.EditText");
		injectedClasses.add("android.widget.ProgressBar");
		injectedClasses.add("android.widget.RelativeLayout");
		// The platform FragmentManager name is added only when FragmentUtil.hasNative is true.
		// Otherwise it is left out of the set entirely.
		if (FragmentUtil.hasNative) {
			injectedClasses.add("android.app.FragmentManager");
		}
		// The support-library FragmentManager is checked separately from the native one, so
		// neither, either or both names can end up in the set.
		if (FragmentUtil.hasSupport) {
			injectedClasses.add("android.support.v4.app.FragmentManager");
		}}
  }

}
