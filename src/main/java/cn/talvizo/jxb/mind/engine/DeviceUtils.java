/*
 * Wraps native calls that read the device's version, serial number and stored ID bytes. Each
 * instance keeps the handle it was built with, while getVersion is static and takes no handle.
 */
package cn.talvizo.jxb.mind.engine;

import cn.talvizo.jxb.mind.Exception.EngineSensorException;

/**
 * 设备辅助工具类，比如说获取设备硬件版本、软件版本
 * 等方法。
 */
public class DeviceUtils {
    public static final int DEVICE_HARDWARE_VERSION = 31;
    public static final int DEVICE_SOFTWARE_VERSION = 30;
    /**
     * Set only by the constructor; nothing in this class reads it from Java.
     */
    private int mindHandle;
    public DeviceUtils(int mHandle){
        mindHandle=mHandle;
    }

    /**
     * 获取设备硬件和软件版本
     */
    public static native int getVersion();

    /**
     * 获取设备硬件序列号
     * @throws EngineSensorException
     */
    public native String getSerialNumber() throws EngineSensorException;

    /**
     * 获取设备内部保存的唯一ID标识
     * @return byte[]数组
     * @throws EngineSensorException
     */
    public native byte[] getDeviceId() throws EngineSensorException;
}
