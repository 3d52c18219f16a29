package cn.talvizo.jxb.mind.engine;

import android.util.Log;

import cn.talvizo.jxb.UartService;
import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.mind.Exception.EngineSensorException;
import cn.talvizo.jxb.mind.Exception.InvalidSensorStateException;
import cn.talvizo.jxb.mind.event.SensorEvent;
import cn.talvizo.jxb.mind.event.SensorEventListener;
import cn.talvizo.jxb.mind.io.BlueToothDevice;
import cn.talvizo.jxb.mind.io.PsychologyDevice;
import cn.talvizo.jxb.mind.music.MusicControl;
import cn.talvizo.jxb.mind.music.MusicPlayer;

import java.io.IOException;

/**
 * Singleton over the native engine. One background thread pulls events from native code and hands
 * them to the listener until the state becomes CLOSED.
 */
public class Engine implements Runnable{
    /** Engine handle */
    private int mindHandle;

    /**
     * Playback state. start, pause, resume and stop check it and call native code only for a valid
     * move, so repeated calls do nothing.
     */
    private int state=ENGINE_PLAY_STATE_ACQUIRED;
    /** controls all the operations for music */
    private MusicControl musicControl;
    /** control the sensor */
    private PsychologyDevice<UartService> device;
    /** perform event thread */
    private Thread engineThread;
    /** engine resource type */
    private int engineType;
    /**
     * listener to listen sensor events
     */
    SensorEventListener listener;
    /** Helpful to get device information */
    private DeviceUtils deviceUtils;
    /** music player */
    private MusicPlayer musicPlayer;

    /** instance of Engine */
    public static volatile Engine engine;
    /** open all the resource */
    public static final int MIND_OPEN_ALL=0xFFFFFF;
    /** open nothing to do */
    public static final int MIND_OPEN_NO_FILE=0;
    /** open psy regulation resource */
    public static final int MIND_OPEN_PSY_REGULATION=1;
    /** open study resource */
    public static final int MIND_OPEN_STUDY=2;
    /** open game resource */
    public static final int MIND_OPEN_GAME=4;
    /** open material resource */
    public static final int MIND_OPEN_MATERIAL=6;
    /** open test resource */
    public static final int MIND_OPEN_TEST=5;

    /**
     * engine play states
     */
    public static final int ENGINE_PLAY_STATE_ACQUIRED = 0;
    public static final int ENGINE_PLAY_STATE_STARTED = 1;
    public static final int ENGINE_PLAY_STATE_RESUMED = 2;
    public static final int ENGINE_PLAY_STATE_PAUSED = 3;
    public static final int ENGINE_PLAY_STATE_STOPPED = 4;
    public static final int ENGINE_PLAY_STATE_CLOSED = 5;

    /** mind type definition */
    public static final int MIND_TYPE_PSY_INDEX=1;
    public static final int MIND_TYPE_LENGTH=2;
    public static final int MIND_TYPE_BIO_STRENGTH=3;
    public static final int MIND_TYPE_LIGHT=4;
    public static final int MIND_TYPE_AUTO_SHUTDOWN=5;
    public static final int MIND_TYPE_RING=6;
    public static final int MIND_TYPE_AUTO_START=7;
    public static final int MIND_TYPE_SENSOR_SCORE=8;
    public static final int MIND_TYPE_HRV_VALIDATION=9;
    public static final int MIND_TYPE_MUSIC_PLAY_MODE=10;
    public static final int MIND_TYPE_PROG_INDEX=100;
    public static final int MIND_TYPE_USER_ID_MODE=200;
    public static final int MIND_TYPE_AUTO_PSY=300;
    public static final int MIND_TYPE_SENSOR_CONNECTED=400;
    public static final int MIND_TYPE_SAVE_CONFIG=1000;

    /** train finished flag */
    public static final int MIND_FINISH_FLAG_USER_ABORT = 0;
    public static final int MIND_FINISH_FLAG_OVER = 1;
    public static final int MIND_FINISH_FLAG_EXCEPTION = -1;

    /** jni return value */
    public static final int MIND_MUSIC_OPENING=0;

    /** define index */
    public static final int STABLE_INDEX=1;
    public static final int PRESSURE_INDEX=2;
    public static final int RELAX_INDEX=3;
    public static final int HEART_RATE_INDEX=4;

    public static final String TAG="Engine";

    /**
     * Read when the class loads. getInstance reads it again if it was null at that point.
     */
    private static String dataPath= TalvizoContext.getInstance().getResourceRootPath();
    /** psy setting parameters */
    private String userId;
    private int age;
    private boolean male;

    /**
     * -1 until the first battery event arrives.
     */
    private int deviceBattery=-1;
    /**
     * initMind must run first because the music, device-utility and sensor objects are built with
     * the handle it returns.
     */
    private Engine(int type,String userId,int age,boolean male) throws EngineSensorException{
        Log.d(TAG,"init engine");
        engineType=type;
        musicPlayer=new MusicPlayer();
        mindHandle=initMind(type, dataPath,userId,age,male);
        musicControl=new MusicControl(mindHandle);
        deviceUtils=new DeviceUtils(mindHandle);
        this.device=new BlueToothDevice(mindHandle);
    }

    public int getMindHandle() {
        return mindHandle;
    }

    /**
     * set sensor listener and start to fetch
     * sensor events in background
     */
    public void setListener(SensorEventListener listener) {
        this.listener = listener;
        // Starts the event thread only if none exists and the singleton is set. Once close has
        // cleared both, setting a listener alone starts nothing.
        if(engineThread==null&&engine!=null) {
            engineThread = new Thread(this);
            engineThread.start();
        }
    }

    public static Engine getInstance(){
        // Lazy singleton. If the constructor throws, the error is printed and null is returned,
        // and the next call tries again. getGender must not return null.
        if(engine==null){
            synchronized (Engine.class){
                if(engine==null){
                    synchronized (Engine.class){
                        String userid = TalvizoContext.getInstance().getUserId();
                        try {
                            if(dataPath==null){
                                dataPath=TalvizoContext.getInstance().getResourceRootPath();
                            }
                            // MIND_OPEN_ALL sets the low 24 bits, so every resource type is
                            // opened.
                            Engine instance=new Engine(MIND_OPEN_ALL,userid,
                                    TalvizoContext.getInstance().getAge(),
                                    TalvizoContext.getInstance().getGender().equals("男"));
                            // The thread starts before any listener is set. Events read while the
                            // listener is null are discarded. The engine is published only then, so
                            // setListener never starts a second thread.
                            instance.engineThread = new Thread(instance);
                            instance.engineThread.start();
                            engine=instance;
                        } catch (EngineSensorException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return engine;
    }
    /**
     * set the engine resource type
     * @param type maybe MIND_OPEN_ALL
     */
    public void setEngineType(int type){
        this.engineType=type;
    }

    /**
     * get sensor
     * @return Sensor
     */
    public PsychologyDevice<UartService> getDevice() {
        return device;
    }

    /**
     * get music controller
     * @return MusicControl
     */
    public MusicControl getMusicControl(){
        return musicControl;
    }

    public DeviceUtils getDeviceUtils(){
        return deviceUtils;
    }

    public int setMindType(int type,int value){
        return setMind(type,value);
    }
    /*
    get engine state
     */
    public int getState(){
        return state;
    }
    public void setState(int state){
        this.state=state;
    }

    public int readMindValue(int type){
        return readMind(type);
    }

    public void run(){
        // Exits only on CLOSED. getNativeEvent waits until an event arrives or until
        // unlockNativeEventThread is called. An exception from a listener is printed and the loop
        // goes on.
        while(state!=ENGINE_PLAY_STATE_CLOSED){
            try{
                // A new event object is made on each pass, so a listener may keep the values it
                // got.
                SensorEvent sensorEvent=new SensorEvent();
                int eventType=getNativeEvent(sensorEvent);
            if(listener!=null){
                switch(eventType){
                    // Codes without a case, such as 4, are ignored.
                    case SensorEvent.ENGINE:
                        listener.onEngineState(sensorEvent.intParam0,
                                sensorEvent.intParam1,sensorEvent.intParam2);
                        break;
                    case SensorEvent.PSY_STATE:
                        listener.onPsychologyState(sensorEvent.intParam0
                                ,sensorEvent.intParam1,sensorEvent.intParam2);
                        break;
                    case SensorEvent.ERROR:
                        listener.onError(sensorEvent.intParam0);
                        break;
                    case SensorEvent.PSY_CHART:
                        listener.onPsychologyChart(sensorEvent.intParam0,
                                sensorEvent.intParam1,sensorEvent.intParam2);
                        break;
                    case SensorEvent.LIGHT:
                        listener.onLightData(sensorEvent.intParam0);
                        break;
                    case SensorEvent.HRV:
                        // HRV figures are read into new holders by a second native call; if that
                        // fails, the event is dropped.
                        HrvPower power=new HrvPower();
                        HrvValue value=new HrvValue();
                        if(getHrvData(value,power)){
                            listener.onHrvData(sensorEvent.intParam0,value,power);
                        }
                        break;
                    case SensorEvent.HEART_RATE:
                        listener.onHeartRateData(sensorEvent.intParam0,
                                sensorEvent.intParam1);
                        break;
                    case SensorEvent.PRESSURE:
                        listener.onPressureData(sensorEvent.intParam0,
                                sensorEvent.intParam1);
                        break;
                    case SensorEvent.RELAX:
                        listener.onRelaxData(sensorEvent.intParam0,
                                sensorEvent.intParam1);
                        break;
                    case SensorEvent.MUSICS:
                        listener.onMusicSwitched(sensorEvent.intParam0,
                                sensorEvent.intParam1,sensorEvent.strParam0);
                        break;
                    case SensorEvent.DATABASE:
                        // The listener hears of a finished training only when its flag is OVER.
                        // User-abort and exception results are dropped, and null means the result
                        // could not be read.
                        TrainingResult result=new TrainingResult();
                        if(getTrainingResult(result)){
                            if(result.getFinishFlag()==MIND_FINISH_FLAG_OVER){
                                listener.onTrainingResult(result);
                            }
                        }else{
                            listener.onTrainingResult(null);
                        }
                        break;
                    case SensorEvent.BATTERY:
                        // Cached first, so getDeviceBattery called from onBattery already returns
                        // the new level.
                        setDeviceBattery(sensorEvent.intParam0);
                        listener.onBattery(sensorEvent.intParam0);
                        break;
                    case SensorEvent.BINA_WAVE:
                        BinaWave binaWave=new BinaWave();
                        // null tells the listener the wave data could not be read.
                        if(getBinaWave(binaWave)){
                            listener.onBinaWave(sensorEvent.intParam0,binaWave);
                        }else{
                            listener.onBinaWave(sensorEvent.intParam0,null);
                        }
                        break;
                    case SensorEvent.HRV_VALIDATION:
                        listener.onHRVValidation(sensorEvent.intParam0,
                                sensorEvent.intParam1,sensorEvent.intParam2);
                        break;
                    default:
                        break;
                }
            }
        }catch(Exception e){
                e.printStackTrace();
            }
        }
        Log.v(TAG,"break event thread");
    }

    public void connectSensor(UartService service) throws EngineSensorException,
            InvalidSensorStateException, IOException {

        Log.v(TAG,"Engine.connectSensor()");
        // The writer must be in place before connect.
        device.setWriter(service);
        device.connect(19200);
    }
    /**
     * start the event thread if a listener is set
     */
    public void startThread() {
        if(engineThread==null&&listener!=null) {
            engineThread=new Thread(this);
            engineThread.start();
        }
    }

    /** start to play music */
    public void start(){
        Log.v(TAG,"Engine.start()"+"state:"+state);
        // Already running, so there is nothing to do. From PAUSED it goes through resume, and from
        // any other state it starts fresh.
        if(state==ENGINE_PLAY_STATE_STARTED||state==ENGINE_PLAY_STATE_RESUMED){
            return;
        }
        if(state==ENGINE_PLAY_STATE_PAUSED){
            resume();
        }else{
            state=ENGINE_PLAY_STATE_STARTED;
            Log.v(TAG,"Engine.start(2)");
            start0();
        }
    }
    public void pause(){
        Log.v(TAG,"Engine.pause()");
        // Only a running engine can pause.
        if(state==ENGINE_PLAY_STATE_STARTED||state==ENGINE_PLAY_STATE_RESUMED){
            state=ENGINE_PLAY_STATE_PAUSED;
            pause0();
        }
    }
    public void resume(){
        Log.v(TAG,"Engine.resume()");
        // start and resume call each other only for states the other handles directly (PAUSED, or
        // STOPPED and ACQUIRED), so they cannot loop.
        if(state==ENGINE_PLAY_STATE_STARTED||state==ENGINE_PLAY_STATE_RESUMED){
            return;
        }
        if(state==ENGINE_PLAY_STATE_STOPPED||state==ENGINE_PLAY_STATE_ACQUIRED){
            start();
        }else{
            state=ENGINE_PLAY_STATE_RESUMED;
            resume0();
        }
    }
    public void stop(int flag){
        Log.v(TAG,"Engine.stop()");
        // A paused engine can still be stopped. Idle states are ignored.
        if(state==ENGINE_PLAY_STATE_ACQUIRED||state==ENGINE_PLAY_STATE_STOPPED
                ||state==ENGINE_PLAY_STATE_CLOSED){
            return;
        }
        state=ENGINE_PLAY_STATE_STOPPED;
        stop0(flag);
    }

    /** close engine and release all engine resource */
    public void close(){
        Log.v(TAG,"Engine.close()"+" state="+state);

        // State goes to CLOSED before the unlock, so the event loop sees it once getNativeEvent
        // returns and then exits. The join keeps close0 from running while that thread is inside
        // native code.
        state=ENGINE_PLAY_STATE_CLOSED;
        if(engineThread!=null){
            unlockNativeEventThread();
            try {
                engineThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        close0();
        listener =null;
        engineThread =null;
        // Fields and the singleton are cleared in finally, so they are reset even if the
        // disconnect throws. The next getInstance then builds a new engine.
        if(device!=null){
            try {
                device.connectionStateChange(false);
            } catch (EngineSensorException e) {
                e.printStackTrace();
            } catch (InvalidSensorStateException e) {
                e.printStackTrace();
            }finally {
                Log.v(TAG,"shutdown()");
                mindHandle=0;
                deviceUtils=null;
                musicControl=null;
                device=null;
                engine=null;
            }
        }

    }
    public int getDeviceBattery() {
        return deviceBattery;
    }

    public void setDeviceBattery(int deviceBattery) {
        this.deviceBattery = deviceBattery;
    }

    public int reloadResource(String path){
        // Reloads every resource type.
        return reloadResource(path, MIND_OPEN_ALL);
    }
    /** start the native engine */
    private native void start0();
    /** pause the native engine */
    private native void pause0();
    /** resume the native engine */
    private native void resume0();
    /** close the native engine */
    private native void close0();
    /**
     * stop the current training
     * @param flag one of MIND_FINISH_FLAG_USER_ABORT, MIND_FINISH_FLAG_OVER, MIND_FINISH_FLAG_EXCEPTION
     */
    private native void stop0(int flag);


    /**
     * native engine init method
     * @param psyType engine resource type
     * @param dataPath engine resource file location
     * @param userId the current user id
     * @param age  the user age of the current user
     * @param male information of user gender,true if male,else female
     */
    private native int initMind(int psyType,String dataPath,
                                String userId,int age,
                                boolean male) throws EngineSensorException;

    /** reload the engine resource */
    private native int reloadResource(String dataPath,int type);
    /**
     * native method that query sensor message
     * @param event native sensor event
     */
    private native int getNativeEvent(SensorEvent event);

    /**
     * unblock getNativeEvent so the event thread can exit
     */
    private native void unlockNativeEventThread();
    /**
     * get the data of heart rate variability
     */
    private native boolean getHrvData(HrvValue value,HrvPower power);

    /**
     * set the user id, age and gender
     */
    public native void setUser(String userId,int age,boolean male);

    /**
     * set a mind parameter
     */
    private native int setMind(int type,int value);

    /**
     * read a mind parameter
     */
    private native int readMind(int type);
    /**
     * training result
     */
    private native boolean getTrainingResult(TrainingResult result);

    /**
     * set the native sensor program type
     */
    public native int setMindProgram(String path);

    /**
     * save user database to file
     */
    public native int saveSensorDatabase(boolean flag);
    /**
     * load sensor file to database
     * @param path the path of the saved sensor data file
     */
    public native int loadSensorFile(String path);

    public native int setTrainingScore(int course,int score);

    public native int getIndex(int index);
    /**
     * get BINA wave
     */
    private native boolean getBinaWave(BinaWave wave);

    public native int getLastError();

    public native int firmwareUpgrade();
    static {
        // Loaded when the class initializes, before any native method here can be called.
        System.loadLibrary("mood-regulation");
    }
}
