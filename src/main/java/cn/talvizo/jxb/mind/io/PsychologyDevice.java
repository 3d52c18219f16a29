/*
 * Base for sensor transports that hold a writer of type T, which stays null until setWriter is
 * called. Bytes arriving through onDataReceived go to native dataReceived, and
 * connectionStateChange(boolean) drives the native state machine and mirrors its result into
 * Engine. Subclasses supply the connection check, connect, close and write.
 */
package cn.talvizo.jxb.mind.io;

import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.mind.Exception.EngineSensorException;
import cn.talvizo.jxb.mind.Exception.InvalidSensorStateException;
import cn.talvizo.jxb.mind.engine.Engine;

import java.io.IOException;
import java.util.Arrays;

public abstract class PsychologyDevice<T> implements DeviceDataListener {
    public static final int DEVICE_HAND_SHAKED = 0;
    public static final int DEVICE_NEED_HAND_SHAED = 1;

    public T writer;
    private int handShakeStatus = DEVICE_NEED_HAND_SHAED;

    /**下位机请求数据返回接口
     * @param data 返回数据缓冲区*/
    private native int dataReceived(byte[] data);

    /**连接状态改变返回接口*/
    public native int connectionStateChange(boolean isConnected, int state);

    private int mindHandle;
    private int boundRate;


    public PsychologyDevice(int mindHandle) {
        this.mindHandle = mindHandle;
    }

    public void setWriter(T service) {
        this.writer=service;
    }

    @Override
    public int onDataReceived(byte[] buffer, int offset,int len) {
        // Copies exactly the given slice: offset 4 with len 10 gives a 10-byte array of
        // buffer[4..13], since the native method takes a whole array.
        byte[] buf=Arrays.copyOfRange(buffer, offset, offset+len);
        return dataReceived(buf);
    }

    public abstract boolean checkConnectionStatus();
    public abstract void connect(int boundrate) throws IOException, EngineSensorException, InvalidSensorStateException;
    public abstract void close();
    public abstract int write(byte[] buf) throws IOException;

    public int getHandShakeStatus() {
        return handShakeStatus;
    }

    /**
     * 连接改变，该方法用于刷新状态机，取得当前状态
     * @param isConnected 是否已连接
     * @return 当前状态
     */
    public int connectionStateChange(boolean isConnected) throws EngineSensorException, InvalidSensorStateException {
        int state = Engine.getInstance().getState();
        // Engine states above PAUSED are collapsed to ACQUIRED before they are passed to the
        // native call.
        if (state > Engine.ENGINE_PLAY_STATE_PAUSED) {
            state = Engine.ENGINE_PLAY_STATE_ACQUIRED;
        }
        int curState = connectionStateChange(isConnected, state);
        // Engine takes the native result before any check below, so it is updated even when an
        // exception is then thrown.
        Engine.getInstance().setState(curState);
        if (!isConnected) {
            handShakeStatus = DEVICE_NEED_HAND_SHAED;
            Engine.getInstance().setDeviceBattery(-1);
        }
        // A result of 0, or one equal to the state passed in, is accepted; anything else throws,
        // and on a connect the handshake status is then left unchanged.
        if (curState != state && curState != 0) {
            throw new InvalidSensorStateException("Sensor state incorrect!");
        } else if (isConnected) {
            handShakeStatus = DEVICE_HAND_SHAKED;
            TalvizoContext.getInstance().setDeviceId(Engine.getInstance().getDeviceUtils().getSerialNumber());
        }
        return curState;
    }


}
