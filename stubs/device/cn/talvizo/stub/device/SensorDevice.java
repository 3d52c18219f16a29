// Stand-in for the BLE heart-rate sensor, played through Robolectric's Bluetooth shadows: it advertises
// its name and the UART service to the running LE scans, accepts the GATT connection, offers the UART
// service (RX written by the app, TX notified to it), sends the frames a run gives it as TX notifications
// and records the app's writes.
//
// Sensor frames (the same format as stubs/mood-regulation/engine.c): ASCII lines ending in '\n'; a line
// longer than 20 bytes goes out over several notifications.
//   SN:<serial>          serial number
//   VER:<a>.<b>.<c>.<d>  firmware version
//   HW:<major>.<minor>   hardware version
//   BAT:<percent>        battery level
//   RR:<ms>              one beat: the interval since the previous beat
// App -> sensor: "SN?\n" (the engine's handshake); the sensor answers with its SN, VER and HW lines.
package cn.talvizo.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class SensorDevice {

    public static final UUID SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long ADVERTISING_INTERVAL = 1000;
    private static final int PACKET = 20;

    public String firmware = "1.0.0.0";
    public String hardware = "1.0";

    private final String name;
    private final String serial;
    private final int rssi;
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(CCCD,
            BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<byte[]> writes = new ArrayList<>();
    private final StringBuilder received = new StringBuilder();
    private boolean on;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;

    /** Needs Robolectric's Bluetooth adapter: the device is the one its getRemoteDevice(address) returns. */
    public SensorDevice(String name, String address, int rssi, String serial) {
        this.name = name;
        this.rssi = rssi;
        this.serial = serial;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        tx.addDescriptor(cccd);
        service.addCharacteristic(tx);
        service.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
    }

    /** Starts advertising (on the main looper, at once and every second while not connected). */
    public void powerOn() {
        on = true;
        handler.post(advertising);
    }

    /** Stops advertising and drops the connection, as a sensor switched off or out of range. */
    public synchronized void powerOff() {
        on = false;
        handler.removeCallbacks(advertising);
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(device.getAddress());
        }
        gatt = null;
    }

    public boolean isConnected() {
        return gatt != null && !shadowOf(gatt).isClosed();
    }

    public void sendBattery(int percent) {
        send("BAT:" + percent + "\n");
    }

    /** Beat-to-beat intervals in ms, one RR line each. */
    public void sendBeats(int... intervals) {
        for (int rr : intervals) {
            send("RR:" + rr + "\n");
        }
    }

    /** Everything the app wrote to RX, one entry a write. */
    public synchronized List<byte[]> getWrites() {
        return new ArrayList<>(writes);
    }

    /** Sends text as TX notifications, if the app is connected and has enabled them. */
    public synchronized boolean send(String text) {
        if (!isConnected() || !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            return false;
        }
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i += PACKET) {
            byte[] packet = Arrays.copyOfRange(bytes, i, Math.min(bytes.length, i + PACKET));
            tx.setValue(packet);
            app.onCharacteristicChanged(gatt, tx, packet);
        }
        return true;
    }

    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            if (!on) {
                return;
            }
            if (!isConnected()) {
                byte[] record = advertisement();
                for (BluetoothAdapter.LeScanCallback scan
                        : new ArrayList<>(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
                    scan.onLeScan(device, rssi, record);
                }
            }
            handler.postDelayed(this, ADVERTISING_INTERVAL);
        }
    };

    /** Flags, complete local name, complete list of 128-bit service UUIDs. */
    private byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer b = ByteBuffer.allocate(3 + 2 + n.length + 18).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 2).put((byte) 0x01).put((byte) 0x06);
        b.put((byte) (n.length + 1)).put((byte) 0x09).put(n);
        b.put((byte) 17).put((byte) 0x07).putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
        return b.array();
    }

    /** A new GATT client: offer the service, take the app's writes, answer the connection on the main looper. */
    private void accept(final BluetoothGatt newGatt) {
        final ShadowBluetoothGatt shadow = shadowOf(newGatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        final BluetoothGattCallback callback = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                callback.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                callback.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                callback.onDescriptorWrite(g, descriptor, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
                written(characteristic.getValue());
                callback.onCharacteristicWrite(g, characteristic, status);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SensorDevice.this) {
                    if (!on || isConnected()) {
                        return;
                    }
                    cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    gatt = newGatt;
                    app = callback;
                }
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    /** Records a write; a "SN?" line is answered from the sensor's own thread, as a radio would. */
    private synchronized void written(byte[] value) {
        writes.add(value.clone());
        received.append(new String(value, StandardCharsets.US_ASCII));
        int end;
        while ((end = received.indexOf("\n")) >= 0) {
            String line = received.substring(0, end).trim();
            received.delete(0, end + 1);
            if (line.equals("SN?")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        send("SN:" + serial + "\nVER:" + firmware + "\nHW:" + hardware + "\n");
                    }
                }).start();
            }
        }
    }
}
