/*
 * Base screen for views driven by the Engine over a BLE UART service. onCreate asks ResourceUtils
 * which resources for getType() are missing; if any are, it hands them to DownloadActivity and
 * finishes, otherwise it binds UartService. Once bound with Bluetooth on, the screen becomes the
 * service's data listener and either starts a scan or, if a device is already connected, starts
 * the engine. The handshake and start run as startEngineTask on the ConnectWorker thread, and
 * subclasses hear of success through btDeviceConnected on the UI thread. Received characteristic
 * bytes are passed to the Engine's device, and onDestroy cancels a pending start, stops the engine
 * and unbinds.
 */
package cn.talvizo.jxb;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import cn.talvizo.jxb.base.BaseActivity;
import cn.talvizo.jxb.bluetooth.BleWrapperUiCallbacks;
import cn.talvizo.jxb.mind.Exception.EngineSensorException;
import cn.talvizo.jxb.mind.Exception.InvalidSensorStateException;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.jxb.mind.io.PsychologyDevice;
import cn.talvizo.jxb.mind.thread.ConnectWorker;
import cn.talvizo.jxb.utils.download.ResourceUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

/**
 * Engine的基类【Base Engine Activity】,处理一些必要的Engine的生命周期管理
 *
 */
public abstract class EngineActivity extends BaseActivity implements BleWrapperUiCallbacks {

    public static final String TAG = EngineActivity.class.getSimpleName();

    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private static final int REQUEST_DOWNLOAD = 1;
    private static final int REQUEST_ENABLE_BT = 2;

    private static final long SCAN_PERIOD = 10000; // 10 seconds
    private static final int STATE_OFF = 10;

    private int mState = UART_PROFILE_DISCONNECTED;
    private static final int UART_PROFILE_CONNECTED = 20;
    private static final int UART_PROFILE_DISCONNECTED = 21;
    protected int exceptionId;
    // Activity销毁的时候，判断shouldStopEngine的值来停止引擎
    protected boolean shouldStopEngine = true;
    /**
     * When false, engineStart skips Engine.start, so the worker only runs initMind and the
     * handshake.
     */
    protected boolean isStartEngine = true;//是否启动引擎
    //资源是否齐全，齐全时才绑定服务
    protected boolean resDone = false;

    /**
     * 判断是否需要下载额外资源
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //开启下载的过程
        List<String> missRes = ResourceUtils.isResourceExist(getType());
        // With an empty missing list the Bluetooth service is bound; a non-empty list is sent to
        // the download screen with getType() as its source, and this screen closes without
        // binding.
        if (missRes.size() == 0){
            resDone = true;
            deviceConnect();
        }
        else {
            resDone = false;
            Intent intent = new Intent(this, DownloadActivity.class);
            intent.putExtra("download_list", (Serializable) missRes);
            intent.putExtra("from", getType());
            startActivity(intent);
            finish();
        }
        Log.d(TAG, getClass().getSimpleName() + (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While paused the service holds UartService.NULL_CALLBACK instead of this screen;
        // mService is null-checked because binding may not have finished.
        if (mService != null)
            mService.setDataListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mService != null)
            mService.setDataListener(UartService.NULL_CALLBACK);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("usertrack", "onDestroy"+getClass().getSimpleName());
        // A start task still queued on the worker is cancelled before the engine is stopped.
        ConnectWorker.getInstance().cancel(startEngineTask);
        stopEngine();
        // resDone is true only on the path that called bindService, so unbinding is skipped when
        // the screen went to the download screen instead.
        if (resDone)
        unbindService(mServiceConnection);
    }

    private void stopEngine() {
        if (Engine.getInstance() != null && shouldStopEngine) {
            // Setting stopFlag first lets a running startEngineTask skip engineStart and
            // btDeviceConnected.
            stopFlag = true;
            Engine.getInstance().stop(Engine.MIND_FINISH_FLAG_USER_ABORT);
        }
    }

    private void deviceConnect() {
        // 蓝牙初始化
        initBtService();
    }

    protected abstract void btDeviceConnected();

    protected abstract void btDeviceDisConnected();

    protected abstract void initMind();

    protected void noDeviceInitMind(){
    }

    protected void serviceConnected(){}

    protected void serviceDisConnected(){}
    /**
     * 初始化BLE-SERVICE
     */
    protected void initBtService() {
        Intent bindIntent = new Intent(this, UartService.class);
        bindService(bindIntent, mServiceConnection,
                Context.BIND_AUTO_CREATE);
    }

    /**
     * 在工作线程中初始化并启动引擎，避免阻塞UI线程
     */
    Runnable startEngineTask = new Runnable() {
        @Override
        public void run() {
            // The subclass hook runs on the worker thread before the handshake.
            initMind();
            // After a failed handshake the engine is not started, so the device is not shown connected.
            if (initEngine() && !stopFlag){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btDeviceConnected();
                    }
                });
            }
        }
    };
    /**
     * Volatile because stopEngine writes it on the UI thread while startEngineTask reads it on the
     * worker thread.
     */
    protected volatile boolean stopFlag = false;
    /**
     * 初始化ENGINE
     */
    boolean initEngine() {
        try {
            engineHandShake();
            if (!stopFlag)
            engineStart();
            return true;
        } catch (EngineSensorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidSensorStateException e) {
            e.printStackTrace();
        }
        return false;
    }

    protected void engineHandShake() throws EngineSensorException, IOException, InvalidSensorStateException {

        Log.d(TAG, "engine state:" + Engine.getInstance().getState());
        Log.d(TAG, "engine handshake start");
        Engine.getInstance().connectSensor(mService);
        Log.d(TAG, "engine handshake end");

    }

    protected void engineStart() {
        if (isStartEngine) {
            Engine.getInstance().start();
        }
    }

    protected UartService mService;
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder rawBinder) {
            Log.d(TAG, "onServiceConnected");
            mService = ((UartService.LocalBinder) rawBinder)
                    .getService();
            // With Bluetooth off the rest of setup here is skipped; for REQUEST_ENABLE_BT,
            // onActivityResult starts a scan unless the result is cancelled.
            if (!mService.isBtEnabled()) {
                btEnable();
            }else {
                if (!mService.initialize()) {
                    finish();
                }
                mService.setDataListener(EngineActivity.this);
                // A disconnected link starts a scan and the no-device hook; a connected one starts
                // the engine at once; any other state does neither, though serviceConnected still
                // runs.
                if (mService.getConnectState() == BluetoothGatt.STATE_DISCONNECTED) {
                    mService.scanLeDevice(true);
                    noDeviceInitMind();
                } else if (mService.getConnectState() ==
                        BluetoothGatt.STATE_CONNECTED) {
                    startEngine();
                }
                serviceConnected();
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            Log.d(TAG, "onServiceDisconnected");
            mService = null;
        }
    };

    /**
     * 蓝牙连接状态变化
     */
    @Override
    public void
    onDeviceStatusChanged(int state, int newState) {
        Log.d(TAG, "onDeviceStatusChanged UI");
        // Once connected the scan is stopped; the engine start waits for onServicesDiscovered.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            mService.scanLeDevice(false);
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The device is told of the loss first, with a missing Engine device
                        // caught as NullPointerException, then the subclass is notified and
                        // scanning resumes.
                        Engine.getInstance().getDevice().connectionStateChange(false);
                    } catch (EngineSensorException e) {
                        e.printStackTrace();
                    } catch (InvalidSensorStateException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    btDeviceDisConnected();
                    mService.scanLeDevice(true);
                }
            });
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        startEngine();
    }

    @Override
    public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {

    }

    @Override
    public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        PsychologyDevice<UartService> btDevice = Engine.getInstance().getDevice();
        // Data is dropped while the Engine has no device.
        if (btDevice != null) {
            btDevice.onDataReceived(data, 0, data.length);
        }
    }

    public void startEngine() {
        ConnectWorker.getInstance().post(startEngineTask);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (resultCode != RESULT_CANCELED) {
                    mService.scanLeDevice(true);
                }
                break;
        }
    }

    public void reConnectEngine(){
        Log.d(TAG,"reConnectEngine");
        startEngine();
    }

    /**
     * Subclasses override this to name the resource set checked in onCreate; the same value is
     * sent to DownloadActivity as "from".
     */
    public int getType() {
        return -1;
    }
}
