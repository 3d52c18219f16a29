/*
 * Runs Bluetooth LE scanning and the GATT connection to a sensor exposing the RX/TX service. It
 * reports progress as BTDeviceState events on uiBus and passes device data to a single
 * BleWrapperUiCallbacks listener. Clients get the instance through LocalBinder and must call
 * initialize before scanning or connecting, since both use the adapter without a null check. A
 * connection moves in strict order: connectGatt, service discovery once connected, then the CCCD
 * write that enables TX notifications; only after that write succeeds is the address saved and
 * BT_CONNECTED posted. close is the single reset point, and fail adds an error event on top of it.
 */
package cn.talvizo.jxb;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.jxb.bluetooth.BleWrapperUiCallbacks;
import cn.talvizo.jxb.bus.UiBus;
import cn.talvizo.jxb.event.bt.BTDeviceState;
import cn.talvizo.jxb.utils.SPUtil;

import com.google.inject.Inject;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import roboguice.service.RoboService;

/**
 * 蓝牙串口服务【BLE UART service】: 扫描、连接传感器，接收TX通知，写RX特征值。
 * 扫描到上次连接的设备（或从未连接过时的第一台设备）就连接；扫描结束只找到别的设备时发出FIND_OTHER_DEVICE。
 */
public class UartService extends RoboService {

    private static final String TAG = UartService.class.getSimpleName();
    /**
     * How long a scan runs before mScanTimeout stops it.
     */
    private static final long SCAN_PERIOD = 10000; // 10 seconds

    /**
     * RX_SERVICE_UUID is both the scan filter and the service looked up after connecting; the app
     * writes to RX_CHAR_UUID and receives notifications on TX_CHAR_UUID.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The standard Client Characteristic Configuration descriptor, written to switch TX
     * notifications on.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final BleWrapperUiCallbacks NULL_CALLBACK = new BleWrapperUiCallbacks.NULL();

    @Inject
    UiBus uiBus;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set from GATT callbacks and read by the scan callback and getConnectState. It becomes
     * CONNECTED as soon as the link is up, before services are discovered or notifications are
     * enabled.
     */
    private int mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Starts as the no-op callback, so events that arrive before setDataListener need no null
     * check.
     */
    private BleWrapperUiCallbacks mListener = NULL_CALLBACK;
    /**
     * Devices seen in the current scan, each with its latest signal strength. It is concurrent
     * because scan callbacks write it while callers read it; getDevRssiValues returns this live
     * map, not a copy.
     */
    private final Map<BluetoothDevice, Integer> mDevRssiValues = new ConcurrentHashMap<>();
    private boolean mScanning;
    /**
     * Bound to the main looper, so the scan timeout runs on the main thread whichever thread
     * started the scan.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean isBtEnabled() {
        // Calls initialize every time, which also refreshes mBluetoothAdapter; returns false on a
        // device without a Bluetooth adapter.
        return initialize() && mBluetoothAdapter.isEnabled();
    }

    public void setDataListener(BleWrapperUiCallbacks listener) {
        mListener = listener;
    }

    public int getConnectState() {
        return mConnectionState;
    }

    public Map<BluetoothDevice, Integer> getDevRssiValues() {
        return mDevRssiValues;
    }

    /**
     * 开始(结束)扫描，扫描SCAN_PERIOD后自动结束
     */
    public void scanLeDevice(boolean enable) {
        // Cancelling the pending timeout first means a restarted scan gets a full new SCAN_PERIOD,
        // and a stopped scan leaves no timeout to fire later.
        mHandler.removeCallbacks(mScanTimeout);
        if (mScanning) {
            mScanning = false;
            // stopLeScan is only called for a scan that actually started.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        if (enable) {
            // Clearing first keeps devices from an earlier scan out of the timeout's NOT_FOUND or
            // FIND_OTHER_DEVICE decision.
            mDevRssiValues.clear();
            // The UUID filter limits results to devices advertising RX_SERVICE_UUID; if the scan
            // cannot start, an error event is posted and no timeout is set.
            mScanning = mBluetoothAdapter.startLeScan(new UUID[]{RX_SERVICE_UUID}, mLeScanCallback);
            if (mScanning) {
                mHandler.postDelayed(mScanTimeout, SCAN_PERIOD);
                uiBus.post(BTDeviceState.STATE.DEVICE_SEARCHING);
            } else {
                uiBus.post(BTDeviceState.STATE.DEVICE_STATE_ERROR);
            }
        }
    }

    private final Runnable mScanTimeout = new Runnable() {
        @Override
        public void run() {
            // This runs only when no connect was started during the period, because connect calls
            // close, which cancels this timeout.
            scanLeDevice(false);
            if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED) {
                // An empty map means nothing advertised the service; any entries mean devices were
                // found but none matched the saved address.
                uiBus.post(mDevRssiValues.isEmpty() ? BTDeviceState.STATE.DEVICE_NOT_FOUND
                        : BTDeviceState.STATE.FIND_OTHER_DEVICE);
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Every result is recorded, including devices that will not be connected to.
            mDevRssiValues.put(device, rssi);
            String address = TalvizoContext.getInstance().getDeviceAddress();
            // With no saved address, the first device reported is connected to; otherwise only the
            // saved one is. connect sets CONNECTING at once, so later results in the same scan
            // start no second connection.
            if (mConnectionState == BluetoothProfile.STATE_DISCONNECTED
                    && (TextUtils.isEmpty(address) || address.equals(device.getAddress()))) {
                connect(device.getAddress());
            }
        }
    };

    public void connect(String address) {
        // close stops the scan and releases any previous GATT handle, so only one connection
        // attempt exists at a time.
        close();
        Log.d(TAG, "connect " + address);
        mConnectionState = BluetoothProfile.STATE_CONNECTING;
        // autoConnect false makes this a direct, one-off attempt; its outcome arrives in
        // mGattCallback.onConnectionStateChange.
        mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
    }

    public void close() {
        scanLeDevice(false);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
        mConnectionState = BluetoothProfile.STATE_DISCONNECTED;
    }

    private void fail() {
        close();
        uiBus.post(BTDeviceState.STATE.DEVICE_STATE_ERROR);
    }

    public void writeRXCharacteristic(byte[] value) throws IOException {
        // The field is read once, so the null check and the write use the same handle even if
        // close clears the field in between.
        BluetoothGatt gatt = mBluetoothGatt;
        BluetoothGattService service = gatt == null ? null : gatt.getService(RX_SERVICE_UUID);
        BluetoothGattCharacteristic rx = service == null ? null : service.getCharacteristic(RX_CHAR_UUID);
        // A missing handle, service or characteristic, or a write the stack refuses to start,
        // becomes an IOException. Success here only means the write was queued, not that it was
        // delivered.
        if (rx == null || !rx.setValue(value) || !gatt.writeCharacteristic(rx)) {
            throw new IOException("RX write failed");
        }
    }

    private boolean enableTXNotification(BluetoothGatt gatt) {
        BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);
        BluetoothGattCharacteristic tx = service == null ? null : service.getCharacteristic(TX_CHAR_UUID);
        BluetoothGattDescriptor descriptor = tx == null ? null : tx.getDescriptor(CCCD);
        // Both steps are needed: setCharacteristicNotification enables delivery only on the phone,
        // while the descriptor write asks the sensor to send. The && chain stops at the first
        // failure, and the result of the descriptor write arrives later in onDescriptorWrite.
        return descriptor != null && gatt.setCharacteristicNotification(tx, true)
                && descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
                && gatt.writeDescriptor(descriptor);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange " + status + " -> " + newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                // The state is marked connected before discovery; if discoverServices cannot
                // start, fail tears the connection down.
                mConnectionState = newState;
                mListener.onDeviceStatusChanged(status, newState);
                if (!gatt.discoverServices()) {
                    fail();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Captured before close, which resets the state to DISCONNECTED.
                boolean wasConnected = mConnectionState == BluetoothProfile.STATE_CONNECTED;
                close();
                if (wasConnected) {
                    uiBus.post(BTDeviceState.STATE.BT_DISCONNECTED);
                    mListener.onDeviceStatusChanged(status, newState);
                } else {
                    // 连接未建立就断开：连接失败
                    uiBus.post(BTDeviceState.STATE.DEVICE_STATE_ERROR);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery, or any missing TX piece, ends the attempt with
            // DEVICE_STATE_ERROR.
            if (status != BluetoothGatt.GATT_SUCCESS || !enableTXNotification(gatt)) {
                fail();
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                fail();
                return;
            }
            String address = gatt.getDevice().getAddress();
            // The address is kept in TalvizoContext and through SPUtil only after notifications
            // are on, so a device that never finished setup is not chosen later; the scan callback
            // compares results against this value.
            TalvizoContext.getInstance().setDeviceAddress(address);
            SPUtil.setDeviceAddress(UartService.this, address);
            uiBus.post(BTDeviceState.STATE.BT_CONNECTED);
            mListener.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only TX notifications reach the listener; changes on other characteristics are
            // ignored.
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                mListener.onCharacteristicChanged(characteristic);
            }
        }
    };
}
