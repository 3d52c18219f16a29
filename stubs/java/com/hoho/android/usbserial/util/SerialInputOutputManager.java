// Stand-in for the unserved library usb-serial-for-android (com.hoho.android.usbserial): only the members this app calls.
package com.hoho.android.usbserial.util;

import com.hoho.android.usbserial.driver.UsbSerialDriver;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Run on its own thread: reads the port in a loop and hands each chunk to the listener, and writes
 * what writeAsync queued. An error ends the loop and goes to onRunError, unless stop() was called.
 */
public class SerialInputOutputManager implements Runnable {

    private static final int TIMEOUT_MILLIS = 200;

    public interface Listener {
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    private final UsbSerialDriver driver;
    private final Listener listener;
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private volatile boolean stopped;

    public SerialInputOutputManager(UsbSerialDriver driver, Listener listener) {
        this.driver = driver;
        this.listener = listener;
    }

    public void writeAsync(byte[] data) {
        synchronized (pending) {
            pending.write(data, 0, data.length);
        }
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[4096];
        try {
            while (!stopped) {
                int length = driver.read(buffer, TIMEOUT_MILLIS);
                if (length > 0) {
                    listener.onNewData(Arrays.copyOf(buffer, length));
                }
                byte[] outgoing;
                synchronized (pending) {
                    outgoing = pending.toByteArray();
                    pending.reset();
                }
                if (outgoing.length > 0) {
                    driver.write(outgoing, TIMEOUT_MILLIS);
                }
            }
        } catch (Exception e) {
            if (!stopped) {
                listener.onRunError(e);
            }
        }
    }
}
