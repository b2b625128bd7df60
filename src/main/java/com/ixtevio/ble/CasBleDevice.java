/*
 * Recognises the scales by advertised name and reads two facts from a name: whether the device is
 * in pairing mode, and its name without the mode digit. Names longer than five characters carry
 * the mode in their first character, with 1 meaning pairing, as the *_PAIR constants show.
 */
package com.ixtevio.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;

public class CasBleDevice {

    public static final String S1 = "0108B";
    /**
     * ['0108B' , '0108B0' , '0108B1' , '01257B' , '01257B' , '01255B' , '010410' , '1108B0' , '1108B1' , '11257B' , '11257B' , '11255B' , '110410']
     */
    public final static String A2_0108B0 = "0108B0";
    public final static String A2_0108B1 = "0108B1";
    public final static String A2_1108B0_PAIR = "1108B0";
    public final static String A2_1108B1_PAIR = "1108B1";
    public final static String A2_GBF1257B_PAIR = "11257B";
    public final static String A2_GBF1257B = "01257B";

    /**
     * // 01255B                    连接模式名字为01255B
     * // 11255B                    配对模式名字为11255B
     * // 01257B                    连接模式名字为01257B
     * // 11257B                    配对模式名字为11257B
     */
    public final static String A3_01255B = "01255B";
    public final static String A3_11255B_PAIR = "11255B";
    public final static String A3_01257B = "01257B";
    public final static String A3_11257B_PAIR = "11257B";
    public final static String A3_010410 = "010410";
    public final static String A3_110410_PAIR = "110410";

    /**
     * The list holds "01257B" twice, and some constants share values, such as A3_01257B and
     * A2_GBF1257B. These duplicates do not change the result of isCasDevice.
     */
    public static final ArrayList<String> DeviceNames =
            new ArrayList<>(Arrays.asList(S1, A2_0108B0, A2_0108B1, A2_GBF1257B, A2_GBF1257B, A3_01255B, A3_010410, A2_1108B0_PAIR, A2_1108B1_PAIR, A2_GBF1257B_PAIR, A3_11257B_PAIR, A3_11255B_PAIR, A3_110410_PAIR));

    private BluetoothDevice mDevice;

    /**
     * 静态的判断是否设备
     */
    static public boolean isCasDevice(String deviceName) {
        for (String str : DeviceNames) {
            if (deviceName.startsWith(str)) {
                return true;
            }
        }

        return false;
    }

    public CasBleDevice(BluetoothDevice device) {
        mDevice = device;
    }

    @SuppressLint("MissingPermission")
    static public String getDeviceName(BluetoothGatt gatt) {
        String name = gatt.getDevice().getName();
        if (name == null) {
            return "NoName.";
        }
        if (name.length() <= 5) {
            return name;
        }
        return name.substring(1);
    }

    @SuppressLint("MissingPermission")
    static public boolean isPairignMode(BluetoothGatt gatt) {
        String name = gatt.getDevice().getName();
        if (name == null) {
            return false;
        }
        if (name.length() <= 5) {
            return false;
        }

        if (name.startsWith("1")) {
            return true;
        } else {
            return false;
        }
    }
}
