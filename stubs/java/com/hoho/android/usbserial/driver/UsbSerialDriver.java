// Stand-in for the unserved library usb-serial-for-android (com.hoho.android.usbserial): only the members this app calls.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;

/**
 * One serial port of a USB device, spoken to as a CDC ACM port: bulk transfers on the data
 * interface's endpoints, line coding by a class request to the control interface.
 */
public class UsbSerialDriver {

    private static final int SET_LINE_CODING = 0x20;
    private static final int REQUEST_TYPE_CLASS_OUT = 0x21;

    private final UsbManager manager;
    private final UsbDevice device;
    private final UsbInterface control;
    private final UsbInterface data;
    private final UsbEndpoint in;
    private final UsbEndpoint out;
    private UsbDeviceConnection connection;

    UsbSerialDriver(UsbManager manager, UsbDevice device, UsbInterface control, UsbInterface data,
                    UsbEndpoint in, UsbEndpoint out) {
        this.manager = manager;
        this.device = device;
        this.control = control;
        this.data = data;
        this.in = in;
        this.out = out;
    }

    public void open() throws IOException {
        if (connection != null) {
            throw new IOException("Already open");
        }
        UsbDeviceConnection opened = manager.openDevice(device);
        if (opened == null) {
            throw new IOException("Could not open " + device.getDeviceName() + " (no permission?)");
        }
        if (!opened.claimInterface(data, true) || (control != data && !opened.claimInterface(control, true))) {
            opened.close();
            throw new IOException("Could not claim the interfaces of " + device.getDeviceName());
        }
        connection = opened;
    }

    public void close() throws IOException {
        if (connection == null) {
            throw new IOException("Already closed");
        }
        connection.releaseInterface(data);
        if (control != data) {
            connection.releaseInterface(control);
        }
        connection.close();
        connection = null;
    }

    /** Parity 0 none, 1 odd, 2 even; stop bits 1 or 2. */
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
        // Every stop-bit value but 2 goes out as one stop bit, and parity and data bits go out
        // unchecked, while the library's CDC ACM driver also sends 1.5 stop bits and rejects
        // values it does not know.
        byte[] lineCoding = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16),
                (byte) (baudRate >> 24), (byte) (stopBits == 2 ? 2 : 0), (byte) parity, (byte) dataBits};
        if (openConnection().controlTransfer(REQUEST_TYPE_CLASS_OUT, SET_LINE_CODING, 0, control.getId(),
                lineCoding, lineCoding.length, 5000) < 0) {
            throw new IOException("Setting the line coding failed");
        }
    }

    /** Reads what arrives within the timeout into dest; returns the byte count, 0 when none came. */
    public int read(byte[] dest, int timeoutMillis) throws IOException {
        return Math.max(0, openConnection().bulkTransfer(in, dest, dest.length, timeoutMillis));
    }

    public int write(byte[] src, int timeoutMillis) throws IOException {
        int offset = 0;
        while (offset < src.length) {
            int length = Math.min(src.length - offset, out.getMaxPacketSize());
            int written = openConnection().bulkTransfer(out, src, offset, length, timeoutMillis);
            if (written <= 0) {
                throw new IOException("Wrote " + offset + " of " + src.length + " bytes");
            }
            offset += written;
        }
        return offset;
    }

    private UsbDeviceConnection openConnection() throws IOException {
        UsbDeviceConnection current = connection;
        if (current == null) {
            throw new IOException("Port not open");
        }
        return current;
    }
}
