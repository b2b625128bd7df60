/*
 * Wraps the outcome of an account migration: a confirmed flag, an integer account type and a list
 * of family members. writeToParcel stores the flag as one byte, the type as an int and the members
 * as a typed list. The Parcel constructor reads them back in that order and uses
 * MigrationFamilyMember.CREATOR to rebuild each element.
 */
package com.ixtevio.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MigrationResult implements Parcelable {

    boolean accountConfirmed;
    int accountType;
    ArrayList<MigrationFamilyMember> familyMembers;

    protected MigrationResult(Parcel in) {
        // Any nonzero byte counts as true, while writeToParcel only ever writes 1 or 0.
        accountConfirmed = in.readByte() != 0;
        accountType = in.readInt();
        // The typed-list form writes no class name for each element, so reading needs the element
        // CREATOR passed here. It must match the type that writeTypedList wrote.
        familyMembers = in.createTypedArrayList(MigrationFamilyMember.CREATOR);
    }

    public static final Creator<MigrationResult> CREATOR = new Creator<MigrationResult>() {
        @Override
        public MigrationResult createFromParcel(Parcel in) {
            return new MigrationResult(in);
        }

        @Override
        public MigrationResult[] newArray(int size) {
            return new MigrationResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (accountConfirmed ? 1 : 0));
        dest.writeInt(accountType);
        dest.writeTypedList(familyMembers);
    }

    public boolean isAccountConfirmed() {
        return accountConfirmed;
    }

    public void setAccountConfirmed(boolean accountConfirmed) {
        this.accountConfirmed = accountConfirmed;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller show up in this
     * object.
     */
    public ArrayList<MigrationFamilyMember> getFamilyMembers() {
        return familyMembers;
    }

    public void setFamilyMembers(ArrayList<MigrationFamilyMember> familyMembers) {
        this.familyMembers = familyMembers;
    }

    @Override
    public String toString() {
        return "MigrationResult{" +
                "accountConfirmed=" + accountConfirmed +
                ", accountType=" + accountType +
                ", familyMembers=" + familyMembers +
                '}';
    }
}
