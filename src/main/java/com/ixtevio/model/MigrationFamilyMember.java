/*
 * Carries one family-member entry that Gson decodes from JSON: the keys profile_id and member_name
 * fill profileId and memberName, and secret is matched by its field name. The Parcel constructor
 * and writeToParcel move an int, a string and an int, in that order. MigrationResult rebuilds
 * lists of these entries through CREATOR.
 */
package com.ixtevio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MigrationFamilyMember implements Parcelable {

    @SerializedName("profile_id")
    int profileId;

    @SerializedName("member_name")
    String memberName;

    /**
     * This field has no SerializedName, so Gson matches the JSON key by the field name itself;
     * renaming the field changes the key it expects.
     */
    int secret;

    /**
     * The read order must mirror writeToParcel: profileId, then memberName, then secret. Any
     * mismatch shifts later values without raising an error.
     */
    protected MigrationFamilyMember(Parcel in) {
        profileId = in.readInt();
        memberName = in.readString();
        secret = in.readInt();
    }

    public static final Creator<MigrationFamilyMember> CREATOR = new Creator<MigrationFamilyMember>() {
        @Override
        public MigrationFamilyMember createFromParcel(Parcel in) {
            return new MigrationFamilyMember(in);
        }

        @Override
        public MigrationFamilyMember[] newArray(int size) {
            return new MigrationFamilyMember[size];
        }
    };

    @Override
    public String toString() {
        return "MigrationFamilyMember{" +
                "profileId=" + profileId +
                ", memberName='" + memberName + '\'' +
                ", secret=" + secret +
                '}';
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public int getSecret() {
        return secret;
    }

    public void setSecret(int secret) {
        this.secret = secret;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(profileId);
        dest.writeString(memberName);
        dest.writeInt(secret);
    }
}
