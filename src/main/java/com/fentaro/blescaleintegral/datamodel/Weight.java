/*
 * Value object for one weight record whose numeric fields are filled from strings, with null or
 * empty text read as 0. It can be passed between Android components as a Parcelable. Only id,
 * weight, date and seq go through the parcel, so the min, average and max weight and BMI arrive as
 * their 0.0 defaults.
 */
package com.fentaro.blescaleintegral.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

public class Weight implements Parcelable{

    private String id = "";
    private double weight = 0.0d;
    private String date = "";
    private String seq = "";
    private double min_weight = 0.0d;
    private double avg_weight = 0.0d;
    private double bmi = 0.0d;
    private double max_weight = 0.0d;

    public Weight() {

    }


    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        // "72.5" gives 72.5, null or "" gives 0.0, and other non-numeric text such as "abc" throws
        // NumberFormatException to the caller.
        this.weight = Double.parseDouble(weight == null || weight.length() == 0 ? "0" : weight );
    }

    public double getMin_weight() {
        return min_weight;
    }

    /**
     * Uses the same parsing rule as setWeight, and so do the average, BMI and max setters.
     */
    public void setMin_weight(String min_weight) {
        this.min_weight = Double.parseDouble(min_weight == null || min_weight.length() == 0 ? "0" : min_weight );
    }

    public double getAvg_weight() {
        return avg_weight;
    }

    public void setAvg_weight(String avg_weight) {
        this.avg_weight = Double.parseDouble(avg_weight == null || avg_weight.length() == 0 ? "0" : avg_weight );
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(String bmi) {
        this.bmi = Double.parseDouble(bmi == null || bmi.length() == 0 ? "0" : bmi );
    }

    public double getMax_weight() {
        return max_weight;
    }

    public void setMax_weight(String max_weight) {
        this.max_weight = Double.parseDouble( max_weight == null || max_weight.length() == 0 ? "0" : max_weight );
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Reads fields in the order writeToParcel writes them (id, weight, date, seq), so the two
     * methods must change together.
     */
    private Weight(Parcel in){
        id = in.readString();
        weight = in.readDouble();
        date =  in.readString();
        seq = in.readString();;
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(weight);
        dest.writeString(date);
        dest.writeString(seq);
    }

    /**
     * Android uses this to rebuild instances from a parcel through the private constructor and to
     * size arrays of them.
     */
    public static final Parcelable.Creator<Weight> CREATOR = new Parcelable.Creator<Weight>(){
        @Override
        public Weight createFromParcel(Parcel source) {
            return new Weight(source);
        }

        @Override
        public Weight[] newArray(int size) {

            return new Weight[size];
        }
    };
}
