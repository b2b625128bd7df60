/*
 * Wraps the Device Information GATT service of a connected scale so its serial number can be read.
 * The constructor picks out the serial-number characteristic. enableSerialCharacteristic asks the
 * device for its value, and readSerial decodes a delivered value and records it as a connected
 * device in UserProfile. BleManager builds this wrapper during service discovery and calls
 * readSerial from its GATT callback.
 */
package com.ixtevio.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.ixtevio.model.UserProfile;

import java.io.UnsupportedEncodingException;

public class BleDeviceInformationService {
	public static final String DeviceInformationServiceString = "180A";
	public static final String SerialNumberCharacteristicString = "2A25";

	private BluetoothGattService mGattService;
	private BluetoothGatt mGatt;

	private BluetoothGattCharacteristic serialCharacteristic = null;

	public BluetoothGattService getService() {
		return mGattService;
	}

	public BleDeviceInformationService(BluetoothGatt aGatt, BluetoothGattService aService) {
		mGatt = aGatt;
		mGattService = aService;
		
		// Only the first characteristic whose short UUID matches 2A25, ignoring case, is kept; if
		// none matches, the field stays null and enableSerialCharacteristic returns false.
		for (BluetoothGattCharacteristic c : mGattService.getCharacteristics()) {
			Log.d("BLE", "Check - " + BleUtility.getBlueUUIDString(c.getUuid()));
			if (BleUtility.getBlueUUIDString(c.getUuid()).equalsIgnoreCase(SerialNumberCharacteristicString)) {
				serialCharacteristic = c;
				Log.d("BLE", "시리얼 캐릭터리스틱 : " + serialCharacteristic.toString());
				break;
			}
		}
	}

	public String readSerial(BluetoothGattCharacteristic characteristic) throws UnsupportedEncodingException {
		Log.d("BLE", "Read Serial Value: " + BleUtility.bytesToHex0x(characteristic.getValue()));
		byte[] raw = characteristic.getValue();
		if (raw != null) {
			// The bytes are decoded as ASCII and trimmed, so padding spaces or control characters
			// at either end are dropped; a null value records nothing.
			String serialString = new String(raw, "ascii").trim();
			Log.d("BLE", "Serial : " + BleUtility.bytesToHex0x(characteristic.getValue()));
			UserProfile.getInstance().addConnectedDevice(serialString);
		}
		return null;
	}

	/**
	 * Compares the service's short UUID string to 180A ignoring case, so both 180a and 180A match.
	 */
	public static boolean isDeviceInformationService(BluetoothGattService service) {
		String UUID = BleUtility.getBlueUUIDString(service.getUuid());
		if (UUID.equalsIgnoreCase(DeviceInformationServiceString)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when either the serial characteristic or its 2902 descriptor is missing,
	 * otherwise the result of BleServiceUtility.enableCharacteristic.
	 */
	public boolean enableSerialCharacteristic() {
		if (serialCharacteristic != null) {
			Log.d("BLE", "ㅋ ㅕ~ " + BleUtility.getBlueUUIDString(serialCharacteristic.getUuid()));

			// The read is asynchronous; its value arrives in BleManager's onCharacteristicRead,
			// which hands the serial to the CAS service.
			mGatt.readCharacteristic(serialCharacteristic);

			BluetoothGattDescriptor descriptor = BleServiceUtility.getBleDescriptor(serialCharacteristic, "2902");

			if (descriptor != null) {
				return BleServiceUtility.enableCharacteristic(mGatt, serialCharacteristic, descriptor);
			} else {
				Log.d("Ble", "시리얼 캐릭터는 있지만 2902 디스크립터가 없네");
			}

		} else {
			Log.d("Ble", "DeviceToApp 캐릭터를 못찾았네");
		}
		return false;
	}
}
