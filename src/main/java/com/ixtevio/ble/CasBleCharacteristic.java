/*
 * Wraps one characteristic of a connected scale together with its GATT client and service. It
 * classifies the characteristic once, at construction, into a role such as weight indication or
 * app-to-device writes. The role comes from the service's protocol type, given by
 * CasBleService.getProtocolType, and from the characteristic's four-hex-digit short UUID, matched
 * against a per-protocol prefix table. S1 and A2 share one table, while A3 uses different UUIDs
 * for the two weight roles.
 */
package com.ixtevio.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

public class CasBleCharacteristic {
    BluetoothGatt mGatt;
    BluetoothGattService mService;
    BluetoothGattCharacteristic mCharacteristic;
    CharacteristicType mCharacteristicType;

    public BluetoothGatt getGatt() {
        return mGatt;
    }

    public BluetoothGattService getService() {
        return mService;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return mCharacteristic;
    }

    public CharacteristicType getCharacteristicType() {
        return mCharacteristicType;
    }

    /**
     * Declaration order matters, because getCharactersticType walks these values by ordinal
     * starting at WriteInformationAppToDevice.
     */
    public static enum CharacteristicType {
        WriteInformationAppToDevice, IndicateInformationDeviceToApp,
        IndicateWeightData, IndicateBodyCompositionData, NotifyWeightData,
        Unknown,
    }

    ;

    public CasBleCharacteristic(BluetoothGatt gatt, BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        mGatt = gatt;
        mService = service;
        mCharacteristic = characteristic;
        mCharacteristicType = getCharactersticType(service, characteristic);

        Log.d("Ble", BleUtility.getBlueUUIDString(characteristic.getUuid()) + " type is " + mCharacteristicType.toString());
    }


    /**
     * Tries roles in declaration order and returns the first whose prefix matches. The number of
     * tries is bounded by the ordinal of CasBleService.ProtocolType.Unknown; if nothing matches,
     * it returns the role reached after the last try. For an S1 service with short UUID "8A22",
     * 8A81, 8A82 and 8A21 fail and 8A22 matches, so IndicateBodyCompositionData is returned if the
     * bound allows four tries.
     */
    public static CharacteristicType getCharactersticType(BluetoothGattService service, BluetoothGattCharacteristic characteristic) {
        CharacteristicType t = CharacteristicType.WriteInformationAppToDevice;


        String uuidString = BleUtility.getBlueUUIDString(characteristic.getUuid());
        for (int i = 0; i < CasBleService.ProtocolType.Unknown.ordinal(); i++) {
            if (isCharacteristic(CasBleService.getProtocolType(service), t, uuidString)) {
                return t;
            }
            t = CharacteristicType.values()[t.ordinal() + 1];
        }
        return t;
    }

    /**
     * Returns null for the Unknown role and for protocols other than S1, A2 and A3.
     */
    public static String getCharacteristicPrefix(CasBleService.ProtocolType p, CharacteristicType t) {
        if (p == CasBleService.ProtocolType.S1 || p == CasBleService.ProtocolType.A2) {

            switch (t) {
                case WriteInformationAppToDevice:
                    return "8A81";
                case IndicateInformationDeviceToApp:
                    return "8A82";
                case IndicateWeightData:
                    return "8A21";
                case IndicateBodyCompositionData:
                    return "8A22";
                case NotifyWeightData:
                    return "8A23";
                default:
                    return null;
            }
        } else if (p == CasBleService.ProtocolType.A3) {
            switch (t) {
                case WriteInformationAppToDevice:
                    return "8A81";
                case IndicateInformationDeviceToApp:
                    return "8A82";
                case IndicateWeightData:
                    return "8A24";
                case IndicateBodyCompositionData:
                    return "8A22";
                case NotifyWeightData:
                    return "8A25";
                default:
                    return null;
            }
        } else {
            return null;
        }
    }

    public static boolean isCharacteristic(CasBleService.ProtocolType p, CharacteristicType t, String uuidString) {
        String prefix = getCharacteristicPrefix(p, t);
        // Strings from getBlueUUIDString have four characters, like the prefixes, so for them this
        // prefix test amounts to an exact match.
        return uuidString.toUpperCase().startsWith(prefix);
    }
}
