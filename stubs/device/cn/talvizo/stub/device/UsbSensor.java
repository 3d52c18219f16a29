// Stand-in for the heart-rate sensor on a USB serial cable, played through Robolectric's USB host shadows:
// the constructor plugs it in (ShadowUsbManager lists it, one CDC data interface with a bulk IN and a bulk OUT
// endpoint), and the shadow Connection, installed with @Config(shadows = UsbSensor.Connection.class), carries
// the app's bulk transfers to it. Its frames are SensorDevice's and stubs/mood-regulation/engine.c's: ASCII
// lines such as "SN:<serial>", "BAT:<percent>", "RR:<ms>"; it answers the engine's "SN?" with SN, VER and HW.
package cn.talvizo.stub.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

public class UsbSensor {

    private static final Map<String, UsbSensor> PLUGGED = new HashMap<>();

    public final UsbDevice device;
    private final String serial;
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final StringBuilder line = new StringBuilder();
    private byte[] pending = new byte[0];

    public UsbSensor(String deviceName, final String serial) {
        this.serial = serial;
        UsbInterface data = new UsbInterface(0, 0, "CDC Data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "serial", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{data});
        device = new UsbDevice.Builder(deviceName, 0x1a86, 0x7523, 0, 0, 0, "Talvizo", "Sensor", "1.0",
                new UsbConfiguration[]{configuration}, serial, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
        PLUGGED.put(deviceName, this);
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
    }

    /** Sends text to the app (read by its next bulk IN transfer). */
    public synchronized void send(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        int old = pending.length;
        pending = Arrays.copyOf(pending, old + bytes.length);
        System.arraycopy(bytes, 0, pending, old, bytes.length);
        notifyAll();
    }

    /** Everything the app wrote to the OUT endpoint. */
    public synchronized String written() {
        return new String(written.toByteArray(), StandardCharsets.US_ASCII);
    }

    private synchronized int toApp(byte[] buffer, int offset, int length, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (pending.length == 0 && System.currentTimeMillis() < end) {
                wait(Math.max(1, end - System.currentTimeMillis()));
            }
        } catch (InterruptedException e) {
            return -1;
        }
        int n = Math.min(length, pending.length);
        System.arraycopy(pending, 0, buffer, offset, n);
        pending = Arrays.copyOfRange(pending, n, pending.length);
        return n == 0 ? -1 : n;
    }

    private synchronized int fromApp(byte[] buffer, int offset, int length) {
        written.write(buffer, offset, length);
        for (int i = offset; i < offset + length; i++) {
            if (buffer[i] != '\n') {
                line.append((char) buffer[i]);
                continue;
            }
            if (line.toString().trim().equals("SN?")) {
                send("SN:" + serial + "\nVER:1.0.0.0\nHW:1.0\n");
            }
            line.setLength(0);
        }
        return length;
    }

    /** A connection opened to a plugged sensor: the interfaces are always free, transfers reach the sensor. */
    @Implements(UsbDeviceConnection.class)
    public static class Connection {
        @RealObject
        private UsbDeviceConnection real;

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return true;
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface intf) {
            return true;
        }

        @Implementation
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length,
                                      int timeout) {
            return length;
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            UsbDevice device = ReflectionHelpers.getField(real, "mDevice");
            UsbSensor sensor = PLUGGED.get(device.getDeviceName());
            return endpoint.getDirection() == UsbConstants.USB_DIR_IN
                    ? sensor.toApp(buffer, offset, length, timeout) : sensor.fromApp(buffer, offset, length);
        }
    }
}
