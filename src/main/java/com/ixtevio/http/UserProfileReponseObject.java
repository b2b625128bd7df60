/*
 * Holds the profile JSON returned by the profile GET endpoint, filled by Gson through the field
 * names or the SerializedName overrides.
 */
package com.ixtevio.http;

import com.google.gson.annotations.SerializedName;

public class UserProfileReponseObject {

    /**
     * Gson uses this no-argument constructor when it builds the object, so TAG is Profile for
     * every parsed instance.
     */
    public UserProfileReponseObject() {
        TAG = "Profile";
    }

    @SerializedName("account_id")
    String accountId;
    @SerializedName("birthday")
    String birthdayString;

    String email;
    String username;
    int gender;
    float height;

    boolean state;

    public String getAccountId() {
        return accountId;
    }

    /**
     * The birthday stays the raw JSON string; no date parsing happens here.
     */
    public String getBirthday() {
        return birthdayString;
    }

    public String getEmail() {
        return email;
    }

    public String getUsername() {
        return username;
    }

    public int getGender() {
        return gender;
    }

    public float getHeight() {
        return height;
    }

    public boolean getState() {
        return state;
    }

    public final String TAG;

    @Override
    public String toString() {
        return "UserProfileReponseObject{" +
                "accountId='" + accountId + '\'' +
                ", birthdayString='" + birthdayString + '\'' +
                ", email='" + email + '\'' +
                ", username='" + username + '\'' +
                ", gender=" + gender +
                ", height=" + height +
                ", state=" + state +
                '}';
    }
}
