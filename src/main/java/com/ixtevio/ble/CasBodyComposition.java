/*
 * Decodes a body-composition payload from a BLE scale into six measurements, a user id and a
 * seconds counter, and passes the result between Android components as a Parcelable. The
 * byte-array constructor does all the decoding. Byte 0 is a flag that decides which measurements
 * are absent, bytes 1 to 4 are a little-endian unsigned timestamp, and byte 5 is the user id. From
 * byte 6 on, each present measurement takes two bytes in sequence order. The Parcel constructor
 * and writeToParcel must list fields in the same order; the user id is not carried, so a parcelled
 * copy reports user 0.
 */
package com.ixtevio.ble;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.primitives.Bytes;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class CasBodyComposition implements Parcelable {
    /**
     * Positions in the measurement sequence. The loop index is matched against these to choose the
     * target field, and the flag checks skip some of them without consuming any bytes.
     */
    private static final int SequenceBasalMetabolism = 0;
    private static final int SequenceBodyFat = 1;
    private static final int SequenceBodyWater = 2;
    private static final int SequenceVisceralFatLevel = 3;
    private static final int SequenceMuscleMass = 4;
    private static final int SequenceBoneWeight = 5;

    private double bodyFat = 0;
    private double basalMetabolism = 0;
    private double bodyWater = 0;
    private double visceralFatLevel = 0;
    private double muscleMass = 0;
    private double boneWeight = 0;
    private byte userId;
    private long timestampSince20100101;

    public double getBodyFat(){
        return bodyFat;
    }

    /**
     * Reads in exactly the order writeToParcel writes, so adding a field means changing both
     * methods together.
     */
    private CasBodyComposition(Parcel in) {
        bodyFat = in.readDouble();
        basalMetabolism = in.readDouble();
        bodyWater = in.readDouble();
        visceralFatLevel = in.readDouble();
        muscleMass = in.readDouble();
        boneWeight = in.readDouble();
        timestampSince20100101 = in.readLong();
    }

    public static final Creator<CasBodyComposition> CREATOR = new Creator<CasBodyComposition>() {
        @Override
        public CasBodyComposition createFromParcel(Parcel in) {
            return new CasBodyComposition(in);
        }

        @Override
        public CasBodyComposition[] newArray(int size) {
            return new CasBodyComposition[size];
        }
    };

    /**
     * An array shorter than six bytes leaves every field at zero. A six-byte array passes this
     * check but decodes no measurement, because the first pair would start at index 6.
     */
    public CasBodyComposition(byte[] bodyArray) {
        if (bodyArray == null || bodyArray.length < 6)
            return;
        byte dataFlag = bodyArray[0];
        byte[] timeArray = Arrays.copyOfRange(bodyArray, 1, 5);
        Bytes.reverse(timeArray);

        byte[] longArray = new byte[8];

        // Padding for long variable
        for (int i=0; i < timeArray.length; i++)
            longArray[i] = (byte)0;
        System.arraycopy(timeArray, 0, longArray, 4, 4);

        // The four reversed bytes sit in the low half of a big-endian long, so the counter is read
        // as unsigned: payload bytes 01 00 00 80 give 0x80000001, not a negative number.
        timestampSince20100101 = ByteBuffer.wrap(longArray).getLong();

        userId = bodyArray[5];

        // nextIndex counts only the pairs actually consumed, so a skipped measurement shifts later
        // ones forward instead of leaving a gap in the byte layout.
        int nextIndex = 0;
        for (int i = 0; i <= 6; i++) {

            // Flag 0x6F omits visceral fat level, and flag 0x6D omits both basal metabolism and
            // visceral fat level; any other flag value reads every position.
            if (dataFlag == 0x6F && i == SequenceVisceralFatLevel)
                continue;
            if (dataFlag == 0x6D && (i == SequenceBasalMetabolism || i == SequenceVisceralFatLevel))
                continue;

            int dataStartIndex = nextIndex * 2 + 6;
            // Stops at the first pair that would run past the end, so a short payload fills the
            // leading fields and leaves the rest at zero.
            if (dataStartIndex + 1 >= bodyArray.length)
                break;
            // The top four bits of the pair's second byte hold a signed power-of-ten exponent, and
            // the low twelve bits of the little-endian pair hold the magnitude.
            int decimal = (bodyArray[dataStartIndex + 1] & 0xF0) >> 4;
            byte[] value = {0, 0, 0, 0};
            System.arraycopy(bodyArray, dataStartIndex, value, 0, 2);
            Bytes.reverse(value);

            int singleValue = ByteBuffer.wrap(value).getInt() & 0xFFF;

            // (~decimal + 1) & 0x0F is the four-bit negation of the nibble, which gives the number
            // of decimal places. Example: bytes 0x2C 0xF1 give magnitude 0x12C = 300 and nibble
            // 15, which negates to 1, so the value is 30.0.
            double actualValue = singleValue * Math.pow(10, -((~decimal + 1) & 0x0F));
            switch (i) {
                case SequenceBasalMetabolism:
                    basalMetabolism = actualValue;
                    break;
                case SequenceBodyFat:
                    bodyFat = actualValue;
                    break;
                case SequenceBodyWater:
                    bodyWater = actualValue;
                    break;
                case SequenceVisceralFatLevel:
                    visceralFatLevel = actualValue;
                    break;
                case SequenceMuscleMass:
                    muscleMass = actualValue;
                    break;
                case SequenceBoneWeight:
                    boneWeight = actualValue;
                    break;
            }

            nextIndex += 1;
        }
    }
    public double getBasalMetabolism() {
        return basalMetabolism;
    }
    public double getBodyWater() {
        return bodyWater;
    }
    public double getVisceralFatLevel() {
        return visceralFatLevel;
    }
    public double getMuscleMass() {
        return muscleMass;
    }
    public double getBoneWeight() {
        return boneWeight;
    }
    public long getTimestampSince20100101() {return timestampSince20100101;};

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(bodyFat);
        dest.writeDouble(basalMetabolism);
        dest.writeDouble(bodyWater);
        dest.writeDouble(visceralFatLevel);
        dest.writeDouble(muscleMass);
        dest.writeDouble(boneWeight);
        dest.writeLong(timestampSince20100101);
    }

    @Override
    public String toString() {
        return String.format("%dth user = BM : %f, BF : %f, BW : %f, VFL : %f, MM : %f, BW : %f, TimeInterval : %d", userId, basalMetabolism, bodyFat, bodyWater, visceralFatLevel, muscleMass, boneWeight, timestampSince20100101);
    }
}
