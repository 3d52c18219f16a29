/*
 * Callback contract that hands Bluetooth LE GATT events to UI code: status changes, service
 * discovery, characteristic reads and characteristic changes.
 */
package cn.talvizo.jxb.bluetooth;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public interface BleWrapperUiCallbacks {
	public void onDeviceStatusChanged(int status, int intent);
	public void onServicesDiscovered(BluetoothGatt gatt, int status);
	public void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status);
	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);
	
	/**
	 * Null object: every method is empty, so a holder can call any callback on it without a null
	 * check and nothing happens.
	 */
	public static class NULL implements BleWrapperUiCallbacks {
		@Override
		public void onDeviceStatusChanged(int status, int intent) {
		}
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		}
		@Override
		public void onCharacteristicRead(BluetoothGattCharacteristic characteristic,
				int status) {
		}
		@Override
		public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		}
		
	}
}
