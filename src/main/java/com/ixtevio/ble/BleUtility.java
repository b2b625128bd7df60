/*
 * Stateless formatting and conversion helpers used by the BLE classes. They produce hex dumps of
 * strings and byte arrays for logging, extract the 16-bit short UUID from a full UUID, and
 * summarise a characteristic's property and permission bits as text. They also count whole seconds
 * elapsed since a fixed local reference time.
 */
package com.ixtevio.ble;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BleUtility {
    static public CasBleDevice parse(BluetoothDevice device) {
        String v = device.getUuids().toString();
        return null;
    }

    /**
     * Each byte of the string's platform-default encoding becomes a space-padded two-character hex
     * field and a space, so "\n" gives " A ". A null string gives the text "null", and an empty
     * one gives an empty string.
     */
    static public String stringToHex(String str) {

        StringBuilder sb = new StringBuilder();
        if (str != null) {
            byte[] bytes = str.getBytes();

            for (byte b : bytes) {
                sb.append(String.format("%2X ", b));
            }
            return sb.toString();
        } else {
            return "null";
        }
    }

    /**
     * Same as stringToHex but zero-padded, so "\n" gives "0A ". Negative bytes print as their
     * unsigned value, so 0xC0 prints as "C0".
     */
    static public String stringToHex0x(String str) {

        StringBuilder sb = new StringBuilder();
        if (str != null) {
            byte[] bytes = str.getBytes();

            for (byte b : bytes) {
                sb.append(String.format("%02X ", b));
            }
            return sb.toString();
        } else {
            return "null";
        }
    }

    /**
     * Space-padded dump with one two-character field and a trailing space per byte; null gives
     * "null".
     */
    static public String bytesToHex(byte[] bytes) {

        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%2X ", b));
            }
            return sb.toString();
        } else {
            return "null";
        }
    }

    /**
     * Zero-padded dump used in logs: {0x0A, (byte) 0xC0} gives "0A C0 ", and null gives "null".
     */
    static public String bytesToHex0x(byte[] bytes) {

        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X ", b));
            }
            return sb.toString();
        } else {
            return "null";
        }
    }


    /**
     * 获取当前时间与本地时间2010年1月1日 0点 的差值（秒），失败返回0
     */
    public static long getCurrentTimeIntervalSince20100101() {
        String d1 = "2010-01-01 00:00:00";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = 0;
        try {
            Date date1 = format.parse(d1);
            Date date2 = new Date();
            // Both instants are truncated to whole seconds before subtracting, and converting
            // SECONDS to seconds leaves the difference unchanged.
            diff = date2.getTime() / 1000;
            long diffsec = date1.getTime() / 1000;
            diff = TimeUnit.SECONDS.toSeconds(diff - diffsec);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Masks bits 32 to 47 of the most significant half, which hold the 16-bit short UUID of a
     * Bluetooth base UUID. For 00002902-0000-1000-8000-00805f9b34fb the high half is
     * 0x0000290200001000; masking keeps 0x290200000000, and the shift gives 0x2902.
     */
    static public int getBlueUUID(UUID uuid) {
        long t = uuid.getMostSignificantBits();
        return (int) ((t & 0XFFFF00000000L) >> 32);
    }

    /**
     * Same extraction, formatted as exactly four uppercase hex digits with leading zeros, giving
     * "2902" in the example above. Other classes compare these strings.
     */
    static public String getBlueUUIDString(UUID uuid) {
        long t = uuid.getMostSignificantBits();
        return String.format("%04X", (int) ((t & 0XFFFF00000000L) >> 32));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    static public String characterPropertiesToString(BluetoothGattCharacteristic c) {

        int prop = c.getProperties();
        StringBuilder builder = new StringBuilder();
        if ((prop & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
            builder.append("R");
        }
        if ((prop & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
            builder.append("W");
        }
        if ((prop & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
            builder.append("Wn");
        }
        if ((prop & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            builder.append("N");
        }
        if ((prop & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            builder.append("I");
        }
        if ((prop & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0) {
            builder.append("Sw");
        }
        if ((prop & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) != 0) {
            builder.append("Ep");
        }

        builder.append("|");

        prop = c.getPermissions();

        if ((prop & BluetoothGattCharacteristic.PERMISSION_READ) != 0) {
            builder.append("R");
        }
        if ((prop & BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED) != 0) {
            builder.append("RE");
        }
        if ((prop & BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM) != 0) {
            builder.append("REM");
        }
        if ((prop & BluetoothGattCharacteristic.PERMISSION_WRITE) != 0) {
            builder.append("W");
        }
        if ((prop & BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED) != 0) {
            builder.append("WE");
        }
        if ((prop & BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM) != 0) {
            builder.append("WEM");
        }
        if ((prop & BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED) != 0) {
            builder.append("WS");
        }
        if ((prop & BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM) != 0) {
            builder.append("WSM");
        }
        return builder.toString();
    }
}
