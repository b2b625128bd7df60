/*
 * Keeps the signed-in user's account and body data in one process-wide instance. getInstance
 * creates it lazily from app preferences, reading the token from secure storage. Each setter
 * updates its field and writes it straight back to preferences, so values survive restarts without
 * a separate save step. setLoginInformation and setUserProfileResponse copy server responses in
 * through those setters, logout resets every stored value, and setWeight also recomputes BMI from
 * height. Parcel copies carry the same fields but are separate from the shared instance.
 */
package com.ixtevio.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.fentaro.blescaleintegral.AppContext;
import com.ixtevio.http.LoginResponseObject;
import com.ixtevio.http.UserProfileReponseObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserProfile implements Parcelable {

    static final String TAG = "Scale";


    /**
     * Preference keys. If any of these strings changes, the value already saved under the old key
     * is no longer found, and the constructor falls back to its default.
     */
    static final String KEY_ACCOUNTID = "accountId";
    static final String KEY_TOKEN = "token";
    static final String KEY_PROFILEURL = "profileURLString";
    static final String KEY_USERNAME = "username";
    static final String KEY_GENDER = "gender";
    static final String KEY_BIRTHDAY = "birthday";
    static final String KEY_EMAIL = "email";

    static final String KEY_BMI = "bmi";
    static final String KEY_HEIGHT = "height";
    static final String KEY_WEIGHT = "weight";
    static final String KEY_BODYFAT = "bodyFat";
    static final String KEY_BODYWATER = "bodyWater";
    static final String KEY_BONEWEIGHT = "boneWeight";
    static final String KEY_MUSCLEMASS = "muscleMass";
    static final String KEY_LASTMEASURE_DATE = "measureDate";
    /**
     * Holds the whole device list as one JSON array string. addConnectedDevice and
     * clearConnectedDevices write it, and the constructor parses it back.
     */
    static final String KEY_DEVICES = "devices";
    String accountId;
    String token;
    String email;
    String profileURLString;
    String username;
    Integer gender;
    String birthday;
    float bmi;
    float height;
    float weight;
    float bodyFat;
    float bodyWater;
    float boneWeight;
    float muscleMass;
    String lastMeasureDateString;
    Context mContext;
    ArrayList<String> connectedDevices;

    public String getLastMeasureDateString() {
        return lastMeasureDateString;
    }

    public void setLastMeasureDateString(String lastMeasureDateString) {
        this.lastMeasureDateString = lastMeasureDateString;
        AppContext.putPref(KEY_LASTMEASURE_DATE, lastMeasureDateString);
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
        AppContext.putPref(KEY_ACCOUNTID, accountId);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        // The token goes to the secure store rather than the plain preferences, and the
        // constructor reads it back with getSecurePrefString.
        AppContext.putSecurePref(KEY_TOKEN, token);
    }

    public float getBmi() {
        return bmi;
    }

    public void setBmi(float bmi) {
        this.bmi = bmi;
        AppContext.putPref(KEY_BMI, bmi);
    }

    public float getHeight() {
        return height;
    }

    /**
     * Height is in centimetres; setWeight and ScaleData.setWeightData divide it by 100 before
     * computing BMI.
     */
    public void setHeight(float height) {
        this.height = height;
        AppContext.putPref(KEY_HEIGHT, height);
    }

    public float getWeight() {
        return weight;
    }

    /**
     * Also recomputes bmi from the shared instance's height in centimetres. For example, 80 kg at
     * 180 cm gives 80 / 3.24 ≈ 24.69. setBmi also writes it to KEY_BMI.
     */
    public void setWeight(float weight) {
        this.weight = weight;
        AppContext.putPref(KEY_WEIGHT, weight);
        // Height comes from the shared instance rather than from this object, so on a Parcel copy
        // the BMI follows the singleton's height. With a height of 0 the BMI is left unchanged
        // instead of dividing by zero.
        float heightInMeters = (float) (getInstance().getHeight() / 100.0);
        if (heightInMeters != 0) {
            setBmi(weight / (heightInMeters * heightInMeters));
        }

    }

    /**
     * Builds an absolute address. Null stays null, and a value starting with http (which also
     * matches https) is returned as it is. Any other value is appended to the fixed API host, with
     * a slash added when it is missing, so img/a.png and /img/a.png both end up as host/img/a.png.
     */
    public String getProfileURLString() {
        String url = null;
        if (profileURLString != null) {
            if (profileURLString.startsWith("http")) {
                url = profileURLString;
            } else if (profileURLString.startsWith("/")) {
                url = "https://api.weighing.example" + profileURLString;
            } else {
                url = "https://api.weighing.example" + "/" + profileURLString;
            }
        }
        return url;
    }

    public void setProfileURLString(String profileURLString) {
        this.profileURLString = profileURLString;
        AppContext.putPref(KEY_PROFILEURL, profileURLString);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
        AppContext.putPref(KEY_USERNAME, username);
    }

    public Integer getGender() {
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
        // Stored as a plain int, so preferences never hold null; the constructor reads a missing
        // entry back as 0.
        AppContext.putPref(KEY_GENDER, gender.intValue());
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
        AppContext.putPref(KEY_BIRTHDAY, birthday);
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        AppContext.putPref(KEY_EMAIL, email);
    }

    public float getBodyFat() {
        return bodyFat;
    }

    public void setBodyFat(float bodyFat) {
        this.bodyFat = bodyFat;
        AppContext.putPref(KEY_BODYFAT, bodyFat);
    }

    public float getBodyWater() {
        return bodyWater;
    }

    public void setBodyWater(float bodyWater) {
        this.bodyWater = bodyWater;
        AppContext.putPref(KEY_BODYWATER, bodyWater);
    }

    public float getBoneWeight() {
        return boneWeight;
    }

    public void setBoneWeight(float boneWeight) {
        this.boneWeight = boneWeight;
        AppContext.putPref(KEY_BONEWEIGHT, boneWeight);
    }

    public float getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(float muscleMass) {
        this.muscleMass = muscleMass;
        AppContext.putPref(KEY_MUSCLEMASS, muscleMass);
    }

    public ArrayList<String> getConnectedDevices() {
        return connectedDevices;
    }

    /**
     * Adds nothing when the serial is already present; matching uses String equality, so a serial
     * that differs only in case counts as new. For a new serial, the whole list is saved as JSON
     * and logged.
     */
    public void addConnectedDevice(String connectedDeviceSerial) {

        if (!connectedDevices.contains(connectedDeviceSerial)) {
            connectedDevices.add(connectedDeviceSerial);
            AppContext.putPref(KEY_DEVICES, new Gson().toJson(connectedDevices));
            Log.d(TAG, "Add device serial : " + connectedDeviceSerial);
            Log.d(TAG, new Gson().toJson(connectedDevices));
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeString(token);
        dest.writeString(email);
        dest.writeString(profileURLString);
        dest.writeString(username);
        // A null gender is written as 0, so the copy reads it back as 0 rather than null.
        dest.writeInt(gender != null ? gender : 0);
        dest.writeString(birthday);
        dest.writeFloat(bmi);
        dest.writeFloat(height);
        dest.writeFloat(weight);
        dest.writeFloat(bodyFat);
        dest.writeFloat(bodyWater);
        dest.writeFloat(boneWeight);
        dest.writeFloat(muscleMass);
        // The device list goes out as a string list, and the Parcel constructor reads it into a
        // fresh ArrayList.
        dest.writeStringList(getConnectedDevices());
        dest.writeString(lastMeasureDateString);
    }

    /**
     * Rebuilds a copy from a Parcel in the same field order as writeToParcel. Unlike the private
     * constructor, it reads no preferences and does not replace the shared instance.
     */
    protected UserProfile(Parcel in) {
        accountId = in.readString();
        token = in.readString();
        email = in.readString();
        profileURLString = in.readString();
        username = in.readString();
        gender = in.readInt();
        birthday = in.readString();
        bmi = in.readFloat();
        height = in.readFloat();
        weight = in.readFloat();
        bodyFat = in.readFloat();
        bodyWater = in.readFloat();
        boneWeight = in.readFloat();
        muscleMass = in.readFloat();
        connectedDevices = new ArrayList<>();
        in.readStringList(connectedDevices);
        lastMeasureDateString = in.readString();
    }

    public static final Creator<UserProfile> CREATOR = new Creator<UserProfile>() {
        @Override
        public UserProfile createFromParcel(Parcel in) {
            return new UserProfile(in);
        }

        @Override
        public UserProfile[] newArray(int size) {
            return new UserProfile[size];
        }
    };

    /**
     * The shared instance, created on the first call to getInstance.
     */
    private static UserProfile mUserProfile;

    /**
     * Loads every field from preferences, defaulting to null or 0, so a first launch gives an
     * empty, logged-out profile. A missing device entry yields an empty list; a stored one is
     * parsed from JSON using a TypeToken for an ArrayList of String.
     */
    private UserProfile() {
        accountId = AppContext.getAppPref().getString(KEY_ACCOUNTID, null);
        profileURLString = AppContext.getAppPref().getString(KEY_PROFILEURL, null);
        username = AppContext.getAppPref().getString(KEY_USERNAME, null);
        gender = AppContext.getAppPref().getInt(KEY_GENDER, 0);
        birthday = AppContext.getAppPref().getString(KEY_BIRTHDAY, null);
        email = AppContext.getAppPref().getString(KEY_EMAIL, null);
        String connectedDevicesString = AppContext.getAppPref().getString(KEY_DEVICES, null);
        if (connectedDevicesString == null) {
            connectedDevices = new ArrayList<>();
        } else {
            Type typeOfT = new TypeToken<ArrayList<String>>() {
            }.getType();
            connectedDevices = new Gson().fromJson(connectedDevicesString, typeOfT);
        }
        bmi = AppContext.getAppPref().getFloat(KEY_BMI, 0);
        height = AppContext.getAppPref().getFloat(KEY_HEIGHT, 0);
        weight = AppContext.getAppPref().getFloat(KEY_WEIGHT, 0);
        bodyWater = AppContext.getAppPref().getFloat(KEY_BODYWATER, 0);
        bodyFat = AppContext.getAppPref().getFloat(KEY_BODYFAT, 0);
        boneWeight = AppContext.getAppPref().getFloat(KEY_BONEWEIGHT, 0);
        muscleMass = AppContext.getAppPref().getFloat(KEY_MUSCLEMASS, 0);
        token = AppContext.getSecurePrefString(KEY_TOKEN);
        lastMeasureDateString = AppContext.getAppPref().getString(KEY_LASTMEASURE_DATE, null);


    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances. Later
     * calls return the same object and do not reload preferences.
     */
    public static synchronized UserProfile getInstance() {
        if (mUserProfile == null) {
            mUserProfile = new UserProfile();
        }
        return mUserProfile;
    }

    /**
     * Both values go through their setters, so they are persisted; isLogin becomes true once both
     * are non-null.
     */
    public void setLoginInformation(LoginResponseObject res) {
        setToken(res.getToken());
        setAccountId(res.getAccountId());
    }

    public void setUserProfileResponse(UserProfileReponseObject res) {
        setUsername(res.getUsername());
        setBirthday(res.getBirthday());
        setEmail(res.getEmail());
        setGender(res.getGender());
        setHeight(res.getHeight());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Logged in means both token and accountId are set; if either is null, the user counts as
     * logged out.
     */
    public boolean isLogin() {
        return token != null && accountId != null;
    }

    /**
     * Returns true when username, height or birthday is missing, and a height of 0 or below counts
     * as missing. For example, a profile with a name and a birthday but a height of 0 still needs
     * setup.
     */
    public boolean needSetProfile() {
        return !(username != null &&
                height > 0 &&
                birthday != null);
    }

    /**
     * Clears the list in place and saves an empty JSON array, so a later launch loads an empty
     * list.
     */
    public void clearConnectedDevices() {
        connectedDevices.clear();
        AppContext.putPref(KEY_DEVICES, new Gson().toJson(connectedDevices));
    }

    /**
     * Each reset goes through its setter, so preferences are cleared as well. setWeight(0) runs
     * before setHeight(0), so if a height is still set it recomputes BMI as 0; if the height is
     * already 0, the earlier setBmi(0) has already zeroed it.
     */
    public void logout() {
        setAccountId(null);
        setToken(null);
        setEmail(null);
        setProfileURLString(null);
        setUsername(null);
        setGender(0);
        setBirthday(null);
        setBmi(0);
        setWeight(0);
        setBodyFat(0);
        setBodyWater(0);
        setMuscleMass(0);
        setBoneWeight(0);
        setHeight(0);
        setLastMeasureDateString(null);
        clearConnectedDevices();

    }

    @Override
    public String toString() {
        return "UserProfile{" +
                ", accountId='" + accountId + '\'' +
                ", token='" + token + '\'' +
                ", email='" + email + '\'' +
                ", profileURLString='" + profileURLString + '\'' +
                ", username='" + username + '\'' +
                ", gender=" + gender +
                ", birthday='" + birthday + '\'' +
                ", bmi=" + bmi +
                ", height=" + height +
                ", weight=" + weight +
                ", bodyFat=" + bodyFat +
                ", bodyWater=" + bodyWater +
                ", boneWeight=" + boneWeight +
                ", muscleMass=" + muscleMass +
                ", connectedDevices=" + connectedDevices.toString() +
                ", lastMeasureDate = " + lastMeasureDateString +
                '}';
    }
}
