/*
 * Drives a USB serial sensor through the usb-serial-for-android library. The UsbManager
 * constructor probes every attached device and records one entry per matching driver. connect
 * opens the first entry's driver, sets line parameters, restarts the read loop on a single-thread
 * executor, then runs the shared connection-state logic. Incoming bytes reach onDataReceived
 * through the listener, and write queues bytes on the running IO manager.
 */
package cn.talvizo.jxb.mind.io;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;

import cn.talvizo.jxb.mind.Exception.EngineSensorException;
import cn.talvizo.jxb.mind.Exception.InvalidSensorStateException;

import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SerialDevice extends PsychologyDevice<SerialDevice.DeviceEntry> {

    /**
     * Pairs a USB device with one driver found for it; a device that probes to several drivers
     * yields several entries.
     */
    public static class DeviceEntry {
        public UsbDevice device;
        public UsbSerialDriver driver;

        DeviceEntry(UsbDevice device, UsbSerialDriver driver) {
            this.device = device;
            this.driver = driver;
        }
    }

    public static final String TAG="SerialDevice";

    private UsbManager mUsbManager;
    private UsbSerialDriver usbSerialDriver;
    private List<DeviceEntry> deviceList;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private SerialInputOutputManager mSerialIoManager;
    private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {

        @Override
        public void onRunError(Exception e) {
            // Only logs; mSerialIoManager is left set.
            Log.d(TAG, "Runner stopped.");
        }

        @Override
        public void onNewData(final byte[] data) {
            // Runs on the executor thread that runs the IO manager, and passes the whole chunk on
            // to the native layer.
            onDataReceived(data,0, data.length);
        }
    };


    public SerialDevice(int mindHandle, UsbManager usbManager) {
        super(mindHandle);
        this.mUsbManager=usbManager;
        deviceList = new ArrayList<>();
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            for (UsbSerialDriver driver : UsbSerialProber.probeSingleDevice(usbManager, device)) {
                deviceList.add(new DeviceEntry(device, driver));
            }
        }
    }

    /**
     * Leaves deviceList null, so connect on an instance built this way always throws "No Device
     * Detected".
     */
    public SerialDevice(int mindHandle) {
        super(mindHandle);
    }

    @Override
    public boolean checkConnectionStatus() {
        Log.d(TAG,"checkConnectionStatus() called");
        // Always reports connected; no USB state is queried.
        return true;
    }

    @Override
    public void connect(int boundrate) throws IOException {
        if (deviceList==null|| deviceList.isEmpty()) {
            throw new IOException("No Device Detected");
        }

        // Only the first entry is used, even when several devices or drivers were found.
        usbSerialDriver=deviceList.get(0).driver;
        usbSerialDriver.open();
        // 8 数据位, 1 停止位, 无校验
        usbSerialDriver.setParameters(boundrate, 8, 1, 0);

        // Stopping first makes a repeated connect replace the read loop rather than add a second
        // one.
        stopIoManager();
        startIoManager();
        try {
            // EngineSensorException becomes an IOException, but InvalidSensorStateException is
            // only printed, so connect returns normally in that case.
            connectionStateChange(true);
        } catch (EngineSensorException e) {
            e.printStackTrace();
            throw new IOException("Connection error");
        } catch (InvalidSensorStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        stopIoManager();
        // A close error is printed and the driver reference is cleared anyway, so a later close
        // skips the driver.
        if (usbSerialDriver!=null) {
            try {
                usbSerialDriver.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            usbSerialDriver= null;
        }
    }

    @Override
    public int write(byte[] buf) throws IOException {
        // Without a running IO manager nothing is queued, yet buf.length is still returned, so the
        // count does not confirm that anything was sent.
        if (mSerialIoManager!=null) {
            mSerialIoManager.writeAsync(buf);
        }
        return buf.length;
    }

    private void startIoManager() {
        if (usbSerialDriver != null) {
            Log.i(TAG, "Starting io manager ..");
            mSerialIoManager = new SerialInputOutputManager(usbSerialDriver, mListener);
            mExecutor.submit(mSerialIoManager);
        }
    }

    private void stopIoManager() {
        if (mSerialIoManager != null) {
            Log.i(TAG, "Stopping io manager ..");
            mSerialIoManager.stop();
            mSerialIoManager = null;
        }
    }

}
