/*
 * Holds one scale measurement: weight, body-composition values, BMI, the reporting device and the
 * time of measurement. Gson maps these to JSON keys, such as BFR for bodyFat and measured for
 * date. A record can be filled in two steps: setWeightData takes a CasWeight reading and
 * setBodyCompositionData takes a CasBodyComposition, and the two fill separate fields. BMI is
 * derived from the weight and from the height held by the UserProfile singleton, and the Parcel
 * carries the date as epoch milliseconds.
 */
package com.ixtevio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtevio.ble.CasBodyComposition;
import com.ixtevio.ble.CasWeight;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class ScaleData implements Parcelable {

    /**
     * The selection flag lives only in memory; it is not written to or read from the Parcel, so a
     * parcelled copy always comes back unchecked.
     */
    boolean isChecked = false;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @SerializedName("id")
    String identifier;

    @SerializedName("weight")
    double weight;

    @SerializedName("BFR")
    double bodyFat;

    @SerializedName("BWR")
    double bodyWater;

    /**
     * This field has no SerializedName, so Gson uses visceralFatLevel itself as the JSON key.
     */
    double visceralFatLevel;

    @SerializedName("MMR")
    double muscleMass;

    @SerializedName("BD")
    double boneWeight;

    @SerializedName("BMI")
    double BMI;

    @SerializedName("device_id")
    String deviceId;

    @SerializedName("measured")
    Date date;


    /**
     * No-argument constructor for building a record field by field, for example through
     * setWeightData and setBodyCompositionData.
     */
    public ScaleData() {

    }

    protected ScaleData(Parcel in) {
        identifier = in.readString();
        weight = in.readDouble();
        bodyFat = in.readDouble();
        bodyWater = in.readDouble();
        visceralFatLevel = in.readDouble();
        muscleMass = in.readDouble();
        boneWeight = in.readDouble();
        BMI = in.readDouble();
        deviceId = in.readString();
        // The date is rebuilt from the epoch-millisecond count that writeToParcel stored, so the
        // exact instant is kept and no timezone is involved.
        date = new Date(in.readLong());
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(double bodyFat) {
        this.bodyFat = bodyFat;
    }

    public double getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(double bodyWater) {
        this.bodyWater = bodyWater;
    }

    public double getVisceralFatLevel() {
        return visceralFatLevel;
    }

    public void setVisceralFatLevel(double visceralFatLevel) {
        this.visceralFatLevel = visceralFatLevel;
    }

    public double getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
    }

    public double getBoneWeight() {
        return boneWeight;
    }

    public void setBoneWeight(double boneWeight) {
        this.boneWeight = boneWeight;
    }

    public double getBMI() {
        return BMI;
    }

    public void setBMI(double BMI) {
        this.BMI = BMI;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Copies the weight, time and device id from the reading and recomputes BMI; the
     * body-composition fields are left as they are.
     */
    public void setWeightData(CasWeight weight) {
        this.weight = weight.getWeight();
        this.date = weight.getDate();
        this.deviceId = weight.getDeviceId();
        // The profile stores height in centimetres, so it is divided by 100 before squaring. For
        // example, 70 kg at 175 cm gives 1.75 m and BMI = 70 / 3.0625 ≈ 22.86.
        float userHeight = UserProfile.getInstance().getHeight();
        userHeight = (float) (userHeight / 100.0);
        // If no height is on record, the division is skipped and BMI keeps its previous value,
        // which is 0 for a new record.
        if (userHeight != 0) {
            this.BMI = this.weight / (userHeight * userHeight);
        }
    }

    /**
     * Fills only the composition fields; weight, BMI, date and device id come from setWeightData,
     * so the two calls can be made in either order.
     */
    public void setBodyCompositionData(CasBodyComposition bc) {
        this.bodyFat = bc.getBodyFat();
        this.bodyWater = bc.getBodyWater();
        this.visceralFatLevel = bc.getVisceralFatLevel();
        this.muscleMass = bc.getMuscleMass();
        this.boneWeight = bc.getBoneWeight();
    }

    @Override
    public String toString() {
        return "ScaleData{" +
                "identifier='" + identifier + '\'' +
                ", weight =" + weight +
                ", bodyFat=" + bodyFat +
                ", bodyWater=" + bodyWater +
                ", visceralFatLevel=" + visceralFatLevel +
                ", muscleMass=" + muscleMass +
                ", boneWeight=" + boneWeight +
                ", BMI=" + BMI +
                ", date=" + date +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here defines the Parcel layout that the protected constructor reads: a
        // string, seven doubles, a string, and then the date as a long.
        dest.writeString(identifier);
        dest.writeDouble(weight);
        dest.writeDouble(bodyFat);
        dest.writeDouble(bodyWater);
        dest.writeDouble(visceralFatLevel);
        dest.writeDouble(muscleMass);
        dest.writeDouble(boneWeight);
        dest.writeDouble(BMI);
        dest.writeString(deviceId);
        dest.writeLong(date.getTime());
    }

    public static final Creator<ScaleData> CREATOR = new Creator<ScaleData>() {
        @Override
        public ScaleData createFromParcel(Parcel in) {
            return new ScaleData(in);
        }

        @Override
        public ScaleData[] newArray(int size) {
            return new ScaleData[size];
        }
    };

}
