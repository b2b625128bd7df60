/*
 * Holds one aggregated record of scale readings, keyed by day and month strings: average, minimum
 * and maximum weight, plus averages for BMI, BFR, BWR, MMR and BD. It is an Android Parcelable, so
 * it can travel in Intents or Bundles. The Parcel constructor and writeToParcel must move the same
 * fields in the same order, and the framework calls CREATOR to rebuild instances. Getters and
 * setters give plain field access with no checks and no derived values.
 */
package com.ixtevio.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AverageScaleData implements Parcelable {

    /**
     * Day and month are kept as the strings given, with no date parsing or validation here; a null
     * string passes through the Parcel as null.
     */
    String day;

    String month;

    /**
     * The setters do not check that minWeight ≤ averageWeight ≤ maxWeight, so callers that need
     * that ordering must keep it themselves.
     */
    double averageWeight;

    double minWeight;

    double maxWeight;

    double averageBMI;

    double averageBFR;

    double averageBWR;

    double averageMMR;

    double averageBD;

    /**
     * The only declared constructor. It reads two strings and then eight doubles, in the exact
     * order writeToParcel wrote them. If a field is added or reordered in one method but not the
     * other, every later read shifts and yields wrong numbers rather than an error.
     */
    protected AverageScaleData(Parcel in) {
        day = in.readString();
        month = in.readString();
        averageWeight = in.readDouble();
        minWeight = in.readDouble();
        maxWeight = in.readDouble();
        averageBMI = in.readDouble();
        averageBFR = in.readDouble();
        averageBWR = in.readDouble();
        averageMMR = in.readDouble();
        averageBD = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(day);
        dest.writeString(month);
        dest.writeDouble(averageWeight);
        dest.writeDouble(minWeight);
        dest.writeDouble(maxWeight);
        dest.writeDouble(averageBMI);
        dest.writeDouble(averageBFR);
        dest.writeDouble(averageBWR);
        dest.writeDouble(averageMMR);
        dest.writeDouble(averageBD);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires a public static field named CREATOR; the framework finds it by that name
     * to rebuild single instances and arrays.
     */
    public static final Creator<AverageScaleData> CREATOR = new Creator<AverageScaleData>() {
        @Override
        public AverageScaleData createFromParcel(Parcel in) {
            return new AverageScaleData(in);
        }

        @Override
        public AverageScaleData[] newArray(int size) {
            return new AverageScaleData[size];
        }
    };

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public double getAverageWeight() {
        return averageWeight;
    }

    public void setAverageWeight(double averageWeight) {
        this.averageWeight = averageWeight;
    }

    public double getMinWeight() {
        return minWeight;
    }

    public void setMinWeight(double minWeight) {
        this.minWeight = minWeight;
    }

    public double getMaxWeight() {
        return maxWeight;
    }

    public void setMaxWeight(double maxWeight) {
        this.maxWeight = maxWeight;
    }

    public double getAverageBMI() {
        return averageBMI;
    }

    public void setAverageBMI(double averageBMI) {
        this.averageBMI = averageBMI;
    }

    public double getAverageBFR() {
        return averageBFR;
    }

    public void setAverageBFR(double averageBFR) {
        this.averageBFR = averageBFR;
    }

    public double getAverageBWR() {
        return averageBWR;
    }

    public void setAverageBWR(double averageBWR) {
        this.averageBWR = averageBWR;
    }

    public double getAverageMMR() {
        return averageMMR;
    }

    public void setAverageMMR(double averageMMR) {
        this.averageMMR = averageMMR;
    }

    public double getAverageBD() {
        return averageBD;
    }

    public void setAverageBD(double averageBD) {
        this.averageBD = averageBD;
    }

    /**
     * Debug text that lists every field; the doubles print in Java's default form, so 70 shows as
     * 70.0.
     */
    @Override
    public String toString() {
        return "AverageScaleData{" +
                "day='" + day + '\'' +
                ", month='" + month + '\'' +
                ", averageWeight=" + averageWeight +
                ", minWeight=" + minWeight +
                ", maxWeight=" + maxWeight +
                ", averageBMI=" + averageBMI +
                ", averageBFR=" + averageBFR +
                ", averageBWR=" + averageBWR +
                ", averageMMR=" + averageMMR +
                ", averageBD=" + averageBD +
                '}';
    }
}
