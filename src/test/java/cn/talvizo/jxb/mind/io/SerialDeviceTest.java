/*
 * Checks SerialDevice over USB with the engine's handle. With nothing attached, connect fails with
 * "No Device Detected". Once a UsbSensor is attached, the handshake writes "SN?\n", and the serial
 * number read back ends up in both the engine's device utilities and the app context. Also checks
 * that a BlueToothDevice whose UART service never connected reports itself as not connected.
 */
package cn.talvizo.jxb.mind.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.content.Context;
import android.hardware.usb.UsbManager;

import cn.talvizo.jxb.TalvizoContext;
import cn.talvizo.jxb.UartService;
import cn.talvizo.jxb.mind.engine.Engine;
import cn.talvizo.stub.device.UsbSensor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;

/**
 * The UsbSensor.Connection shadow is installed for every test here, so the USB connections the
 * code opens use the shadow's behaviour.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbSensor.Connection.class)
public class SerialDeviceTest {

    /**
     * Closes any engine an earlier test left open, so that getInstance below starts from that
     * state.
     */
    @Before
    public void closeEngine() {
        if (Engine.engine != null) {
            Engine.engine.close();
        }
    }

    @Test
    public void connectsToTheListedSensorAndTheHandshakeRunsOverTheCable() throws Exception {
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        int handle = Engine.getInstance().getMindHandle();
        try {
            // No UsbSensor has been created yet, so connect must throw.
            new SerialDevice(handle, manager).connect(115200);
            fail("connected with no device attached");
        } catch (IOException e) {
            assertEquals("No Device Detected", e.getMessage());
        }

        // Creating the sensor attaches it, so the next connect finds it.
        UsbSensor sensor = new UsbSensor("/dev/bus/usb/001/002", "TZ20160002");
        SerialDevice device = new SerialDevice(handle, manager);
        // The engine writes its "SN?" request; the sensor's SN line, read back, ends the handshake.
        device.connect(115200);
        device.close();
        // The app wrote nothing to the cable but the handshake request.
        assertEquals("SN?\n", sensor.written());
        assertEquals("TZ20160002", Engine.getInstance().getDeviceUtils().getSerialNumber());
        // The serial number must reach the app-wide context as well as the engine.
        assertEquals("TZ20160002", TalvizoContext.getInstance().getDeviceId());
    }

    @Test
    public void aBluetoothLinkNotConnectedIsNotReportedConnected() {
        BlueToothDevice device = new BlueToothDevice(0);
        device.setWriter(Robolectric.setupService(UartService.class));
        // The writer is a freshly set-up UartService that has made no connection, so the check
        // must answer false.
        assertFalse(device.checkConnectionStatus());
    }
}
