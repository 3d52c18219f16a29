/*
 * Checks that a GetUsbDevices request posted on the background bus is answered on the UI bus with
 * a list holding the attached sensor. The sensor is created first so that a device is attached. A
 * subscriber on the UI bus collects whatever ArrayList arrives, and the test waits for it to be
 * non-empty before checking its single entry.
 */
package cn.talvizo.jxb.controller.usb;

import static cn.talvizo.jxb.TestApp.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.talvizo.jxb.bus.BackgroundBus;
import cn.talvizo.jxb.bus.UiBus;
import cn.talvizo.jxb.event.usb.GetUsbDevices;
import cn.talvizo.stub.device.UsbSensor;

import com.google.inject.Injector;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class UsbControllerTest {

    @Test
    public void answersGetUsbDevicesWithTheAttachedDevices() throws Exception {
        // Creating the sensor attaches it, so this must come before the post or the answer could
        // be empty.
        UsbSensor sensor = new UsbSensor("/dev/bus/usb/001/003", "TZ20160003");
        // The application made the controller, which listens on the background bus.
        Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
        final List<Object> entries = new ArrayList<>();
        // The anonymous subscriber takes any ArrayList posted on the UI bus. Its entries are read
        // by reflection through their public "device" and "driver" fields.
        injector.getInstance(UiBus.class).register(new Object() {
            @Subscribe
            public void devices(ArrayList<?> answer) {
                entries.addAll(answer);
            }
        });
        injector.getInstance(BackgroundBus.class).post(new GetUsbDevices());
        until(() -> !entries.isEmpty());
        // One sensor is attached, so exactly one entry is expected.
        assertEquals(1, entries.size());
        Object entry = entries.get(0);
        assertEquals(sensor.device, entry.getClass().getField("device").get(entry));
        assertNotNull(entry.getClass().getField("driver").get(entry));
    }
}
