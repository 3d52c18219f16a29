// Stand-in for the unserved library usb-serial-for-android (com.hoho.android.usbserial): only the members this app calls.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

/** Finds the serial ports of a device: each interface with a bulk IN and a bulk OUT endpoint. */
public class UsbSerialProber {

    /**
     * Every device is treated as CDC ACM here, with a port for each interface that has bulk IN and
     * OUT endpoints, while the library picks a driver by the device's vendor and product ids.
     */
    public static List<UsbSerialDriver> probeSingleDevice(UsbManager manager, UsbDevice device) {
        List<UsbSerialDriver> drivers = new ArrayList<>();
        UsbInterface control = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                control = device.getInterface(i);
            }
        }
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface data = device.getInterface(i);
            UsbEndpoint in = null;
            UsbEndpoint out = null;
            for (int e = 0; e < data.getEndpointCount(); e++) {
                UsbEndpoint endpoint = data.getEndpoint(e);
                if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
            }
            if (in != null && out != null) {
                drivers.add(new UsbSerialDriver(manager, device, control != null ? control : data, data, in, out));
            }
        }
        return drivers;
    }
}
