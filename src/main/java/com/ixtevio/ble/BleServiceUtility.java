/*
 * Helpers for a connected GATT client: finding a descriptor by its 16-bit short UUID, turning on
 * notification or indication for a characteristic, and logging a service's characteristics and
 * descriptors. The logging walk also subscribes, because it calls enableCharacteristic for each
 * descriptor whose UUID begins with 00002902. Short UUIDs come from BleUtility.getBlueUUIDString
 * as four uppercase hex digits.
 */
package com.ixtevio.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

public class BleServiceUtility {
    /**
     * Returns the first descriptor whose short UUID equals uuidString exactly, or null if none
     * does, so a caller passes for example "2902", not "0x2902" or a full UUID.
     */
    static public BluetoothGattDescriptor getBleDescriptor(BluetoothGattCharacteristic cha, String uuidString) {
        for (BluetoothGattDescriptor dp : cha.getDescriptors()) {

            if (dp.getUuid() == null)
                continue;

            String s = BleUtility.getBlueUUIDString(dp.getUuid());

            if (s.equals(uuidString))
                return dp;
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    static public boolean enableCharacteristic(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor dp) {
        boolean result = false;
        if (!gatt.setCharacteristicNotification(characteristic, true)) {
            Log.d("BLE", "Can't set notification" + BleUtility.getBlueUUIDString(characteristic.getUuid()));
            return result;
        }

        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE) {
            Log.d("BLE", "Try to set Indication " + BleUtility.getBlueUUIDString(dp.getUuid()));
            dp.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            result = gatt.writeDescriptor(dp);
        } else {
            Log.d("BLE", "Try to set Notificaton " + BleUtility.getBlueUUIDString(dp.getUuid()));
            dp.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            result = gatt.writeDescriptor(dp);
        }
        if (!result) {
            Log.d("BLE", "Can't write descriptor " + BleUtility.getBlueUUIDString(dp.getUuid()));
        }

        return result;
    }

    @SuppressLint("MissingPermission")
    static public void printChracteristicsDescriptors(BluetoothGatt gatt, BluetoothGattService ps) {
        Log.d("BLE", "Service :" + ps.getUuid().toString() + ":" + String.format("%X", ps.getUuid().getMostSignificantBits()) + ":" + String.format("%X", ps.getUuid().getLeastSignificantBits()));

        for (BluetoothGattCharacteristic c : ps.getCharacteristics()) {
            if (c.getUuid() == null) {
                Log.d("BLE", "Characteristic : is null");
            } else {
                Log.d("BLE", "Characteristic : " + BleUtility.getBlueUUIDString(c.getUuid()));
            }

            Log.d("BLE", "CV- " + BleUtility.bytesToHex0x(c.getValue()));
            Log.d("BLE", "CP-" + BleUtility.characterPropertiesToString(c));

            for (BluetoothGattDescriptor dp : c.getDescriptors()) {
                Log.d("BLE", "Descriptor : " + dp.toString());

                if (dp.getUuid() != null) {
                    Log.d("BLE", "DU- " + dp.getUuid().toString());

                    // 0x2902: Client Characteristic Configuration descriptor
                    if (dp.getUuid().toString().startsWith("00002902")) {
                        Log.d("BLE", "DU- GOGO");
                        // The result is ignored, so a failed subscription here shows only in the
                        // log.
                        enableCharacteristic(gatt, c, dp);
                    }
                }

                if (dp.getValue() != null) {
                    Log.d("BLE", "DV= " + BleUtility.bytesToHex0x(dp.getValue()));
                }
            }

        }
    }

}
