/*
 * Singleton controller that answers each GetUsbDevices event from the background bus by listing
 * attached USB devices and posting them to the UI bus. Each device is probed for serial drivers
 * and gets one entry per driver found, or one entry with a null driver if none are found. The list
 * is posted even when it is empty.
 */
package cn.talvizo.jxb.controller.usb;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import cn.talvizo.jxb.bus.BackgroundBus;
import cn.talvizo.jxb.bus.UiBus;
import cn.talvizo.jxb.controller.Controller;
import cn.talvizo.jxb.event.usb.GetUsbDevices;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

@Singleton
public class UsbController extends Controller {

	private UsbManager mUsbManager;

	@Inject
	public UsbController(Context context, UiBus uiBus, BackgroundBus backgroundBus) {
		super(context, uiBus, backgroundBus);
		mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}
	
	@Subscribe
	public void getDeviceList(GetUsbDevices event) {
		List<DeviceEntry> result = new ArrayList<DeviceEntry>();
		for (final UsbDevice device : mUsbManager.getDeviceList().values()) {
			final List<UsbSerialDriver> drivers = UsbSerialProber.probeSingleDevice(mUsbManager, device);
			
			// Example: two devices, one with no driver and one with two drivers, give three
			// entries.
			if(drivers.isEmpty()) {
				result.add(new DeviceEntry(device, null));
			} else {
				for (UsbSerialDriver driver : drivers) {
					result.add(new DeviceEntry(device, driver));
				}
			}
		}
		// Otto matches subscribers by the runtime type ArrayList and its supertypes, such as List.
		// DeviceEntry is private, so subscribers outside this class cannot name the element type.
		uiBus.post(result);
	}
	
	
	private static class DeviceEntry {
        public UsbDevice device;
        public UsbSerialDriver driver;

        DeviceEntry(UsbDevice device, UsbSerialDriver driver) {
            this.device = device;
            this.driver = driver;
        }
	}

}
