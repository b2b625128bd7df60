/*
 * Decodes a weight payload from a BLE scale into a scaled weight and a seconds counter, and passes
 * it between Android components as a Parcelable. Bytes 1 to 3 hold a little-endian magnitude, byte
 * 4 a signed power-of-ten exponent, and bytes 5 to 8 a little-endian unsigned timestamp. The
 * device id is never read from the payload or the parcel; callers set it afterwards.
 */
package com.ixtevio.ble;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;

import org.joda.time.DateTime;

public class CasWeight implements Parcelable {
    private double weight;
    private String deviceId;
    private long timestampSince20100101;

    private CasWeight(Parcel in) {
        weight = in.readDouble();
        timestampSince20100101 = in.readLong();
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Adds the stored seconds to midnight of the base day, which Joda builds in the default time
     * zone, so the returned instant depends on the device's zone setting.
     */
    public Date getDate() {
        DateTime jodaTime = new DateTime(2010, 1, 1,
                0, 0,
                0);
        return new Date(jodaTime.getMillis() + 1000L * timestampSince20100101);
    }

    public long getTimestampSince20100101() {
        return timestampSince20100101;
    }

    public void setTimestampSince20100101(long timestampSince2010) {
        this.timestampSince20100101 = timestampSince2010;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public static final Creator<CasWeight> CREATOR = new Creator<CasWeight>() {
        @Override
        public CasWeight createFromParcel(Parcel in) {
            return new CasWeight(in);
        }

        @Override
        public CasWeight[] newArray(int size) {
            return new CasWeight[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(weight);
        dest.writeLong(timestampSince20100101);
    }

    /**
     * Fewer than nine bytes logs a warning and leaves weight and timestamp at zero.
     */
    public CasWeight(byte[] weightArray) {
        if (weightArray == null || weightArray.length < 9) {
            Log.w("BLE", "Weight Array too short : " + (weightArray == null ? 0 : weightArray.length));
            return;
        }
        byte[] weightBytes = Arrays.copyOfRange(weightArray, 1, 5);
        Log.i("BLE", "Weight Array : " + BleUtility.bytesToHex0x(weightBytes));
        Bytes.reverse(weightBytes);
        // After reversal, index 0 holds the exponent byte, so clearing it leaves a 24-bit
        // magnitude taken from bytes 1 to 3.
        weightBytes[0] = 0;
        Log.i("BLE", "Weight Array Reversed : " + BleUtility.bytesToHex0x(weightBytes));
        int value = ByteBuffer.wrap(weightBytes).getInt();
        Log.i("BLE", "Weight Value : " + value);
        // ~b + 1 equals -b, so the weight is the magnitude times ten to the power of byte 4.
        // Example: bytes 2C 1D 00 FE give 0x1D2C = 7468 and exponent -2, so the weight is 74.68.
        int decimal = ~weightArray[4] + 1;
        weight = value * Math.pow(10, -decimal);

        Log.i("BLE", String.format("분모 : %X -> %X, %d, %d", weightArray[4], ~weightArray[4], decimal, -decimal));

        byte[] timeArray = Arrays.copyOfRange(weightArray, 5, 9);
        Bytes.reverse(timeArray);

        byte[] longArray = new byte[8];
        for (int i=0; i < timeArray.length; i++)
            longArray[i] = (byte)0;
        System.arraycopy(timeArray, 0, longArray, 4, 4);

        Log.i("BLE", "Weight timestamp : " + BleUtility.bytesToHex0x(longArray));

        timestampSince20100101 = ByteBuffer.wrap(longArray).getLong();

        Log.i("BLE", this.toString());
    }

    @Override
    public String toString() {
        return String.format("Weight on %d = %f, %s", timestampSince20100101, weight, deviceId);
    }
}
