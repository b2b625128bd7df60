/*
 * Static helpers used across the app for hashing, preference storage, fonts, device and version
 * checks, resizing a picked image, sharing, analytics, notifications, a daily alarm and BMI
 * values. Most helpers reach the running application through CASApplication.mInstance, which
 * supplies the context, a main handler, screen density and display, a running flag and the
 * analytics tracker. Every preference helper reads and writes one private SharedPreferences file
 * named by PREF_KEY. A picked image goes from getImagePathFromData to a file path, then to
 * AsyncResize on a background thread, and the result reaches the ResizeResultListener. Typefaces
 * are cached in static fields once loaded.
 */
package com.fentaro.blescaleintegral;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fentaro.blescaleintegral.common.AlarmReceiver;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.http.CryptoUtils;
import com.fentaro.blescaleintegral.listener.GCMTokenListner;
import com.fentaro.blescaleintegral.listener.ResizeResultListener;
import com.ixtevio.model.UserProfile;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.common.base.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * AppContext Class
 * All common get, set value class
 */
@SuppressLint("NewApi")
public class AppContext {
    /**
     * Name of the single private preferences file opened by getAppPref; every putPref and
     * putSecurePref value lives here, as do the cached screen width and device id.
     */
    private static final String PREF_KEY = "mezzo_cas_shared_preference";
    /**
     * Lazily filled cache for getFont: each field stays null until its style is first requested,
     * then keeps that Typeface so the asset is not parsed again.
     */
    private static Typeface mRegularFont;
    private static Typeface mBoldFont;
    private static Typeface mMediumFont;
    private static Typeface mItalicFont;
    private static Typeface mLightFont;
    private static Typeface mThinFont;
    private static Typeface mMediumItalicFont;
    private static Typeface mLightItalic;
    private static Typeface mBoldItalicFont;
    private static Typeface mThinItalicFont;

    public static String makePasswordHash(String password) {
        // The salt is a constant, so the same password always yields the same string, which lets
        // the result be compared with a previously stored value.
        byte[] salt = "cassaltmore".getBytes(Charsets.UTF_8);
        try {
            char[] c = password.toCharArray();
            SecretKeyFactory factory =
                    SecretKeyFactory.getInstance("PBKDF2withHmacSHA1");


            // Ten iterations and a 256-bit key: the encoded key is 32 bytes, and the NO_WRAP
            // Base64 string is 44 characters with no line break.
            PBEKeySpec spec = new PBEKeySpec(c, salt, 10, 256);
            SecretKey key = factory.generateSecret(spec);
            byte[] pbkdf2 = key.getEncoded();
            String hashString = Base64.encodeToString(pbkdf2, Base64.NO_WRAP);
            return hashString;
        } catch (Exception e) {
            Log.d("PBKDF2", "Exception: Error in generating password" + android.util.Log.getStackTraceString(e));
        }
        // A null password or a missing algorithm ends here, so callers must treat "" as failure
        // rather than as a hash.
        return "";
    }

    /***
     * Make SHA-256  hash string
     *
     * @param password
     * @return String
     */
    public static String makeSHA256(String password) {
        String sha256 = "";
        try {
            MessageDigest crypt = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, so non-ASCII passwords hash according
            // to that charset.
            crypt.update(password.getBytes());
            byte[] bytes = crypt.digest();
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // keeping leading zeros: byte 0x0a gives 266, then "10a", then "0a". The 32-byte
                // digest becomes 64 lowercase hex characters.
                stringBuilder.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
            return stringBuilder.toString();
        } catch (Exception e) {
            Log.d("SHA256", android.util.Log.getStackTraceString(e));
        }
        // Reached only after an exception, such as one from a null password, was caught; the
        // caller gets an empty string.
        return sha256;
    }

    /**
     * Get Application Context
     *
     * @return
     */
    public static Context getContext() {
        // Returns the application object rather than an activity, so the context can be kept and
        // used for preferences and system services beyond any one screen.
        return CASApplication.mInstance;
    }

    public static void putValue(Class<?> cls, Object data) {
        // The fully qualified class name is the storage key, so all values stored for one class
        // share a single slot and the last putValue wins.
        String key = cls.getName();
        CASApplication.mInstance.saveObject(key, data);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(Class<?> cls, boolean isPermanent) {
        String key = cls.getName();
        // The cast is unchecked: if T does not match the stored object, the ClassCastException
        // appears at the caller's assignment, not here. isPermanent is passed through unchanged.
        return (T) CASApplication.mInstance.loadObject(key, isPermanent);
    }

    public static void putValue(String key, Object data) {
        CASApplication.mInstance.saveObject(key, data);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getValue(String key, boolean isPermanent) {
        // String keys and class-name keys go to the same saveObject and loadObject calls, so a
        // string equal to a class name reaches that class's slot.
        return (T) CASApplication.mInstance.loadObject(key, isPermanent);
    }

    /***
     * Make MD5 hash string
     *
     * @param s
     * @return
     */
    public static String MD5_Hash(String s) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] bytes = s.getBytes();
        // s must not be null; getBytes() uses the platform default charset.
        m.update(bytes, 0, bytes.length);
        // BigInteger(1, ...) reads the 16-byte digest as a positive number, and %032x left-pads it
        // with zeros, so the result is 32 lowercase hex characters even when the digest starts
        // with zero bytes.
        String hash = String.format("%032x", new BigInteger(1, m.digest()));

        return hash;
    }

    /***
     * Get Application preference object
     *
     * @return
     */
    public static SharedPreferences getAppPref() {
        // Every call asks for the same MODE_PRIVATE file by name; the platform returns one shared
        // instance per name, so repeated calls are cheap.
        return getContext().getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }

    public static void putPref(String key, boolean value) {
        SharedPreferences.Editor editor = getAppPref().edit();
        editor.putBoolean(key, value);
        // commit() writes synchronously on the calling thread and its boolean result is ignored;
        // the same holds for every putPref overload.
        editor.commit();
    }

    public static void putPref(String key, float value) {
        SharedPreferences.Editor editor = getAppPref().edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void putPref(String key, int value) {
        SharedPreferences.Editor editor = getAppPref().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putPref(String key, long value) {
        SharedPreferences.Editor editor = getAppPref().edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putPref(String key, String value) {
        SharedPreferences.Editor editor = getAppPref().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putSecurePref(String key, String value) {
        // Only the aesEncode output is stored, so read this key back with getSecurePrefString
        // rather than a plain getString.
        String encValue = CryptoUtils.aesEncode(value, true);
        SharedPreferences.Editor editor = getAppPref().edit();
        editor.putString(key, encValue);
        editor.commit();
    }

    public static String getSecurePrefString(String key) {
        String encoded = getAppPref().getString(key, null);
        // An absent key yields null without calling aesDecode.
        if (encoded != null) {
            return CryptoUtils.aesDecode(encoded);
        }
        return null;
    }

    /***
     * Post Run
     *
     * @param runnable
     */
    public static void post(Runnable runnable) {
        // Queues the runnable on the application's handler; postDelayed and cancelPost work on
        // that same queue.
        CASApplication.mInstance.mHandler.post(runnable);
    }

    /***
     * Post Run Delayed
     *
     * @param runnable
     * @param millis
     */
    public static void postDelayed(Runnable runnable, int millis) {
        // millis is the delay from now; each post runs the runnable once.
        CASApplication.mInstance.mHandler.postDelayed(runnable, millis);
    }

    /***
     * Cancel Post Run
     *
     * @param runnable
     */
    public static void cancelPost(Runnable runnable) {
        // removeCallbacks matches by instance, so cancelling needs the same Runnable object that
        // was posted, and it removes every pending post of it.
        CASApplication.mInstance.mHandler.removeCallbacks(runnable);
    }

    /*
     * Get pixels of dp size
     */
    public static int dp2px(float dp) {
        // The cast truncates toward zero: density 2.625 and 10 dp give 26.25, returned as 26.
        return (int) (CASApplication.mInstance.mDensity * dp);
    }

    /**
     * Get Screen Width
     *
     * @param activity
     * @return
     */
    public static int getScreenWidth(Activity activity) {
        Point size = new Point();
        // The size comes from the application's stored display, not from the passed activity.
        CASApplication.mInstance.mDisplay.getSize(size);
        // Storing the width lets the no-argument getScreenWidth answer later without an activity.
        putPref(Constants.PREF_SCREEN_WIDTH, size.x);
        return size.x;
    }

    public static int getScreenWidth() {
        // Returns -1 until getScreenWidth(Activity) has run at least once on this install.
        return getAppPref().getInt(Constants.PREF_SCREEN_WIDTH, -1);
    }

    /**
     * Get Screen height
     *
     * @param activity
     * @return
     */
    public static int getScreenHeight(Activity activity) {
        Point size = new Point();
        CASApplication.mInstance.mDisplay.getSize(size);
        // Unlike the width, the height is not stored.
        return size.y;
    }

    /**
     * Get Roboto Font Family
     *
     * @param style Style OP
     *              * Italic       2
     *              * Thin         3
     *              * ThinItalic   4
     *              * Light        5
     *              * LightItalic  6
     *              * Medium       7
     *              * MediumItalic 8
     *              * Bold         9
     *              * BoldItalic   10
     *              * Regular      any other value
     * @return
     */
    public static Typeface getFont(int style) {
        // Each style constant maps to one Roboto asset and its own cache field; any value not
        // listed falls to Regular.
        switch (style) {
            case Constants.FONT_ITALIC: {
                if (mItalicFont == null) {
                    mItalicFont = Typeface.createFromAsset(CASApplication.mInstance.getAssets(), "Roboto-Italic.ttf");
                }
                return mItalicFont;
            }
            case Constants.FONT_THIN: {
                if (mThinFont == null) {
                    mThinFont = Typeface.createFromAsset(CASApplication.mInstance.getAssets(), "Roboto-Thin.ttf");
                }
                return mThinFont;
            }
            case Constants.FONT_THIN_I: {
                if (mThinItalicFont == null) {
                    mThinItalicFont = Typeface.createFromAsset(CASApplication.mInstance.getAssets(), "Roboto-ThinItalic.ttf");
                }
                return mThinItalicFont;
            }
            case Constants.FONT_LIGHT: {
                if (mLightFont == null) {
                    mLightFont = Typeface.createFromAsset(CASApplication.mInstance.getAssets(), "Roboto-Light.ttf");
                }
                return mLightFont;
            }
            case Constants.FONT_LIGHT_I: {
                if (mLightItalic == null) {
                    mLightItalic = Typeface.createFromAsset(CASApplication.mInstance.getAssets(), "Roboto-LightItalic.ttf");
                }
                return mLightItalic;
            }
            case Constants.FONT_MEDIUM: {
                if (mMediumFont == null) {
                    mMediumFont = Typeface.createFromAsset(CASApplication.mInstance.getAssets(), "Roboto-Medium.ttf");
                }
                return mMediumFont;
            }
            case Constants.FONT_MEDIUM_I: {
                if (mMediumItalicFont == null) {
                    mMediumItalicFont = Typeface.createFromAsset(CASApplication.mInstance.getAssets(), "Roboto-MediumItalic.ttf");
                }
                return mMediumItalicFont;
            }
            case Constants.FONT_BOLD: {
                if (mBoldFont == null) {
                    mBoldFont = Typeface.createFromAsset(CASApplication.mInstance.getAssets(), "Roboto-Bold.ttf");
                }
                return mBoldFont;
            }
            case Constants.FONT_BOLD_I: {
                if (mBoldItalicFont == null) {
                    mBoldItalicFont = Typeface.createFromAsset(CASApplication.mInstance.getAssets(), "Roboto-BoldItalic.ttf");
                }
                return mBoldItalicFont;
            }
            default: {
                if (mRegularFont == null) {
                    mRegularFont = Typeface.createFromAsset(CASApplication.mInstance.getAssets(), "Roboto-Regular.ttf");
                }
                return mRegularFont;
            }
        }
    }

    /**
     * Get Device id
     *
     * @return
     */
    public static String getDeviceId() {
        // A stored id short-circuits the lookup, so the first id found stays fixed for later
        // calls.
        String deviceId = getAppPref().getString(Constants.PREF_DEVICE_ID, "");
        if (deviceId != null && deviceId.length() != 0) {
            return deviceId;
        }
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the method returns "" and stores nothing, so a call made after
        // the permission is granted tries again.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        deviceId = telephonyManager.getDeviceId();
        if (deviceId == null || deviceId.length() == 0) {
            // Falls back to ANDROID_ID when the telephony id is null or empty.
            deviceId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Caches whichever id was found so later calls skip the permission check and system
        // lookups.
        putPref(Constants.PREF_DEVICE_ID, deviceId);
        return deviceId;
    }

    /**
     * Check Lollipop
     *
     * @return
     */
    public static boolean Lollipop() {
        // True on API 21 and above.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Check Jellybean
     *
     * @return
     */
    public static boolean Jellybean() {
        // True on API 17 (JELLY_BEAN_MR1) and above, not from the first Jelly Bean release.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    /**
     * Check Kitkat
     *
     * @return
     */
    public static boolean EqualKitkat() {
        // True only on API 19 exactly; Kitkat() below covers 19 and above.
        return (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT);
    }
    /**
     * Check Kitkat
     *
     * @return
     */
    public static boolean Kitkat() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    public static void hideKeyboard(Context context, EditText edt) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the field's window token, so the field must be attached to a window for the
        // keyboard to close.
        imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, EditText edt) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput expects the focused view, so the field should have focus before this is
        // called.
        imm.showSoftInput(edt, 0);
    }

    public static boolean versionCompare(String version) {
        String installedVersion;
        int diff;
        try {
            PackageInfo pInfo = CASApplication.mInstance.getPackageManager().getPackageInfo(CASApplication.mInstance.getPackageName(), 0);
            installedVersion = pInfo.versionName;
            // Compared part by part as numbers, so 1.10 is newer than 1.9.
            String[] a = version.split("\\."), b = installedVersion.split("\\.");
            diff = 0;
            // Missing parts count as 0, so "2" and "2.0.0" are equal; the loop stops at the first
            // part that differs.
            for (int i = 0; diff == 0 && i < Math.max(a.length, b.length); i++) {
                diff = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            }
        } catch (Exception e) {
            // A non-numeric part such as "1.2-beta" throws NumberFormatException, and the answer
            // is false.
            return false;
        }

        // True when the given version is not newer than the installed one: given "1.9" and
        // installed "1.10", 9 is compared with 10, diff is -1, and the result is true.
        return diff <= 0;
    }


    public static void getImagePathFromData(Activity activity, Uri selectedImageUri, ResizeResultListener listener) {
        Cursor cursor = null;
        String imagePath = null;
        try {
            // A null scheme throws here and is reported as failure by the catch below.
            if (selectedImageUri.getScheme().equalsIgnoreCase("content")) {
                cursor = activity.getContentResolver().query(selectedImageUri, null, null, null, null);

                if (cursor != null) {
                    cursor.moveToFirst();
                    // The first column of the picked row is read as an id; only the text after its
                    // last colon is kept, and that column's own name becomes the filter column of
                    // the second query.
                    String document_id = cursor.getString(0);
                    String colname = cursor.getColumnName(0);
                    document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
                    cursor.close();

                    cursor = activity.getContentResolver().query(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, colname + " = ? ", new String[]{document_id}, null);
                    cursor.moveToFirst();
                    imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    cursor.close();
                    // Success continues asynchronously and the listener hears from AsyncResize
                    // later, while the failure paths call it right away on the calling thread.
                    new AsyncResize(activity, imagePath, listener).execute();
                } else {
                    listener.onResult(false, "");
                }
            } else {
                File destinationFile = null;
                cursor = activity.getContentResolver().query(selectedImageUri, null, null, null, null);
                if (cursor != null) {
                    // For other schemes the URI itself is queried for the "_data" column.
                    cursor.moveToNext();
                    imagePath = cursor.getString(cursor.getColumnIndex("_data"));
                    cursor.close();
                    if (imagePath != null && imagePath.length() > 0) {
                        destinationFile = new File(imagePath);
                    }
                    // createNewFile leaves an existing file untouched and creates an empty one if
                    // absent, so the exists check below passes either way.
                    destinationFile.createNewFile();
                }
                if (destinationFile != null && destinationFile.exists()) {
                    imagePath = destinationFile.getAbsolutePath();
                    new AsyncResize(activity, imagePath, listener).execute();
                } else {
                    listener.onResult(false, "");
                }
            }
        } catch (Exception e) {
            // Any exception closes a still-open cursor and reports failure, so errors reach the
            // listener as a false result.
            android.util.Log.d("imagePath", Log.getStackTraceString(e));
            if (cursor != null && !cursor.isClosed()) cursor.close();
            listener.onResult(false, "");
        }
    }

    /**
     * Background task that shrinks, rotates and recompresses an image file and saves a JPEG copy
     * in the cache directory; the copy's path, or "" on failure, goes to the listener from
     * onPostExecute on the main thread.
     */
    public static class AsyncResize extends AsyncTask<Void, Void, String> {
        String path;
        Activity activity;
        ResizeResultListener listener;

        AsyncResize(Activity activity, String path, ResizeResultListener listener) {
            this.activity = activity;
            this.path = path;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... voids) {

            File image = new File(path);
            //Create bitmap from file
            Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
            // A file that is not an image gives no bitmap: the listener hears of the failure.
            if (bitmap == null) {
                return "";
            }
            int degrees = 0;
            try {
                ExifInterface exif = new ExifInterface(path);
                // The EXIF tag gives the rotation needed to show the photo upright; only 90, 180
                // and 270 are handled, and any other value leaves degrees at 0.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 270;
                        break;
                    case ExifInterface.ORIENTATION_UNDEFINED:
                        break;
                }
            } catch (IOException e) {
                // An unreadable EXIF block is logged and the image stays unrotated.
                android.util.Log.d("Async", Log.getStackTraceString(e));
            }

            // Images with either side already under 400 pixels keep their full size.
            if (bitmap.getWidth() >= 400 && bitmap.getHeight() >= 400) {
                BitmapFactory.Options bfOptions1 = new BitmapFactory.Options();
                bfOptions1.inSampleSize = 1;
                // Each pass decodes the file again with a larger inSampleSize until either side
                // drops below 400. The decoder rounds inSampleSize down to a power of two, so a
                // 3000x2000 image is 1500x1000 at 2 and 3, 750x500 at 4 to 7, and stops at 375x250
                // with 8.
                while (bitmap.getWidth() >= 400 && bitmap.getHeight() >= 400) {
                    bfOptions1.inSampleSize++;
                    bitmap = BitmapFactory.decodeFile(image.getPath(), bfOptions1);
                }
                Log.d("TAG", "Resize: " + bfOptions1.inSampleSize);
            }

            if (degrees != 0) {
                Matrix mat = new Matrix();
                mat.setRotate(degrees);
                // Rotation comes after scaling, so the matrix works on the smaller bitmap; filter
                // true smooths the rotated pixels.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
            }

            // Compress image to lower quality scale 1 - 100
            int size = 160000;
            // The loop subtracts 5 before its first compress, so the qualities tried are 99, 94,
            // 89 and so on.
            int quality = 100 + 4;
            // Stops at the first quality whose JPEG is under 160000 bytes: if 99 gives 210000
            // bytes and 94 gives 150000, quality stays 94.
            while (size >= 160000) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                quality -= 5;
                Log.d("TAG", "Quality: " + quality);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                byte[] byteArray = stream.toByteArray();
                size = byteArray.length;
                Log.d("TAG", "Size: " + size);
            }


            String targetPath = "";
            try {
                // The copy goes to the app's cache directory, which the system may clear; mkdirs
                // covers a missing folder.
                File target = AppContext.getContext().getCacheDir();
                targetPath = target.getAbsolutePath();
                File targetFolder = new File(targetPath);
                if (!targetFolder.exists()) {
                    targetFolder.mkdirs();
                }

                // The file name is the current time in milliseconds with a .jpeg suffix.
                String filePath = targetPath + File.separator + System.currentTimeMillis() + ".jpeg";
                File targetFile = new File(filePath);
                FileOutputStream fileoutputstream = new FileOutputStream(targetFile.getPath());
                // Recompresses at the quality found above, so the file matches the size measured
                // in the loop.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileoutputstream);
                fileoutputstream.flush();
                fileoutputstream.close();
                targetPath = filePath;
            } catch (Exception e) {
                Log.d("TAG", "Error on saving file");
                // Any write error leaves "", which onPostExecute reports as failure.
                targetPath = "";
            }
            return targetPath;
        }

        @Override
        protected void onPostExecute(String resultPath) {
            super.onPostExecute(resultPath);
            // Runs on the main thread; a null or empty path becomes onResult(false, "").
            if (resultPath != null && resultPath.length() > 0) {
                listener.onResult(true, resultPath);
            } else {
                listener.onResult(false, "");
            }
        }
    }

    /**
     * Update running state
     *
     * @param running
     */
    public static void appRunning(boolean running) {
        // Sets a flag on the application object; isAppRunnging reads the same flag back.
        CASApplication.mInstance.EXECUTING = running;
    }

    /**
     * Is Application running
     * @return
     */
    public static boolean isAppRunnging() {
        return CASApplication.mInstance.EXECUTING;
    }

    /**
     * Mail
     * @param a
     * @param address
     * @param subject
     * @param text
     */
    public static void sendEmailWithGmailAccount(Activity a, String address,
                                                 String subject, String text ) {
        // ACTION_SEND with text/plain matches any sharing app, not only mail clients.
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        List<ResolveInfo> resInfo = a.getPackageManager().queryIntentActivities(emailIntent, 0);
        ResolveInfo best = null;
        // Keeps the last matching activity whose package ends in ".gm" or whose class name
        // contains "gmail"; if none matches, the intent stays unaddressed and the system picks the
        // handler.
        for (final ResolveInfo info : resInfo)
            if (info.activityInfo.packageName.endsWith(".gm") ||
                    info.activityInfo.name.toLowerCase().contains("gmail"))
                best = info;
        if (best != null)
            emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{ address });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, text);
        // startActivity throws ActivityNotFoundException if no installed app accepts the intent.
        a.startActivity(emailIntent);
    }

    public static String getKeyHash(Context context){
        String KeyHash="";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            for (Signature signature : signatures) {
                // "SHA" is SHA-1, giving a 20-byte digest per signing certificate.
                MessageDigest md = MessageDigest.getInstance("SHA");

                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the string with a newline; with several signatures each pass
                // overwrites KeyHash, so the last certificate's hash is returned.
                KeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", KeyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }

        // Either caught exception leaves KeyHash as "".
        return KeyHash;
    }

    public static void getGCMTokenInBackground(final Context context, final GCMTokenListner listner) {

        // getToken blocks on the network, so it runs inside an AsyncTask off the main thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_sender_id), GoogleCloudMessaging.INSTANCE_ID_SCOPE);
                    // The listener is called on the background thread, not the main thread, so it
                    // must not touch views directly.
                    listner.getGCMToken(token);
                } catch (IOException e) {
                    // An IOException is reported as a null token.
                    listner.getGCMToken(null);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Bands are inclusive at their lower bound: 25.0 gives bmi_25, 24.9 gives bmi_23, and 18.5
     * gives bmi_18_5.
     */
    public static String getBMIStatus(Context context, double bmiValue) {
        String result = "";

        if (bmiValue >= 30) {
            result = context.getString(R.string.bmi_30);
        } else if (bmiValue >= 25) {
            result = context.getString(R.string.bmi_25);
        } else if (bmiValue >= 23) {
            result = context.getString(R.string.bmi_23);
        } else if (bmiValue >= 18.5) {
            result = context.getString(R.string.bmi_18_5);
        } else {
            // Values below 18.5 land here, and so does NaN, because every comparison with NaN is
            // false.
            result = context.getString(R.string.bmi_under);
        }

        return result;
    }

    public static int getRandom(int length) {
        // Math.random() lies in [0, 1), so the result runs from 1 to length inclusive: with length
        // 5, 0.99 gives 4.95, truncated to 4, plus 1 is 5. A length of 0 always gives 1.
        return 1+(int)(Math.random() * length);
    }

    public static void shareWeightInfo(Activity activity, String nickName, String time, double weight, double bmi) {

        // Reuses getBMIStatus so the shared text names the same band the app shows.
        String bmiStatus = getBMIStatus(activity, bmi);

        // Message layout: "[app name]", a blank line, nickname and time, share_msg1 with the
        // weight, share_msg2 with the BMI and its band in parentheses, a blank line, then
        // share_msg3.
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append(activity.getString(R.string.app_name));
        builder.append("]\n\n");


        builder.append(nickName);
        builder.append(" ");
        builder.append(time);

        builder.append(activity.getString(R.string.share_msg1));
        // String.format uses the default locale: 65.27 becomes "65.3", and some locales write
        // "65,3". BMI below uses two decimals.
        builder.append(String.format("%.1f", weight));

        builder.append(activity.getString(R.string.share_msg2));
        builder.append(String.format("%.2f", bmi));

        builder.append("(");
        builder.append(bmiStatus);
        builder.append(")\n\n");
        builder.append(activity.getString(R.string.share_msg3));

        String message =  builder.toString();


        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        // createChooser makes the system show the app picker each time.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.do_share)));
    }

    public static boolean emailValidation(String email) {
        if(email == null || email.length() <= 0)
            return false;

        Pattern pattern = Pattern.compile("^[_a-zA-Z0-9-\\.]+@[\\.a-zA-Z0-9-]+\\.[a-zA-Z]+$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    public static boolean passwordValidation(String password) {
        // Exactly four characters, all ASCII digits: "0123" passes, "12a4" and "12345" fail.
        if(password == null || password.length() != 4)
            return false;

        Pattern pattern = Pattern.compile("^[0-9]+$");
        return pattern.matcher(password).matches();
    }

    public static boolean idValidation(String id) {
        // Lengths 4 to 12 pass this first check.
        if(id == null || id.length() <= 3 || id.length() >= 13)
            return false;

        // A letter followed by 4 to 11 letters, digits or underscores, so accepted ids are 5 to 12
        // characters: "a1234" passes, "abcd" passes the length check but fails here, and "1abcd"
        // fails.
        Pattern pattern = Pattern.compile("^[a-zA-Z]{1}[a-zA-Z0-9_]{4,11}$");
        return pattern.matcher(id).matches();
    }

    public static byte[] getByteFromFile( File file) {
    	
    	// Stays null for a null file or a read error; otherwise it receives every byte of the
    	// file.
    	byte[] fileContent = null;
    	if( file != null) {
      	    InputStream inputStream;
			try {
				inputStream = new FileInputStream(file);
		   	    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		
		        int bufferSize = 8192;
		        byte[] buffer = new byte[bufferSize];
		
		        int len = 0;
		        // Reads in 8 KB chunks until read returns -1, so the whole file is held in memory
		        // at once.
		        while ((len = inputStream.read(buffer)) != -1) {
		            byteBuffer.write(buffer, 0, len);
		        }
		        fileContent = byteBuffer.toByteArray();
		        inputStream.close();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
        	    
    	return fileContent;
    }

    public static void logout() {
        UserProfile.getInstance().logout();
    }

    public static String getCurrentTime() {
        String currentTime = "";
        Date date = new Date();
        date.setTime(System.currentTimeMillis());
        // Uses the default time zone and a 24-hour clock, always 19 characters; five past one in
        // the afternoon appears as 13:05:00.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        currentTime = formatter.format(date);
        return currentTime;
    }

    public static void AnalyticsScreen(String name) {
        Tracker t = CASApplication.mInstance.getDefaultTracker();
        // The screen name is set on the shared tracker, so later hits from that tracker also carry
        // it.
        t.setScreenName(name);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void AnalyticsAction(String category, String action, String label) {
        Tracker t = CASApplication.mInstance.getDefaultTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());

        // category must not be null; for "Page" events the label also becomes the screen name and
        // a screen view is sent after the event.
        if (category.equals("Page")) {
            AnalyticsScreen(label);
        }
    }

    public static void showNotification(Context context, PendingIntent contentIntent, String title, String text) {
        int defaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.cas_luncher_noti);
        builder.setTicker(text);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setDefaults(defaults);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        // Priority applies before Android 8; from Android 8 the channel's importance governs
        // instead.
        builder.setPriority(Notification.PRIORITY_MAX);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        final String CHANNEL_ID = "CAS_CHANNEL";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists with the same values performs no
            // operation, so calling this each time is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "CAS Health", importance);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(CHANNEL_ID);
        }
        // The fixed id 0 means each new notification replaces the one shown before it.
        notificationManager.notify(0, builder.build());
    }

    public static void executeURL(Activity activity, String url) {
        Uri uri = Uri.parse(url);
        // startActivity throws ActivityNotFoundException if no app can open the URI.
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(i);
    }

    public static long getDefaultTime() {
        Calendar calendar = Calendar.getInstance();

        calendar.setTime(new Date());
        // Noon today in the default time zone with seconds and milliseconds cleared; it may
        // already be past, which setAlarm handles.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    public static void setAlarm(Context context, long time) {
        try {
            // Cancels any earlier alarm first, so at most one is pending.
            stopAlarm();

            // A time more than 500 ms in the past moves forward exactly one day: noon today,
            // scheduled at 15:00, becomes noon tomorrow. A time two days old also moves only one
            // day.
            long scheduledTime = time < (System.currentTimeMillis() - 500) ? (time + 1000*60*60*24) : time;

            Intent alarm = new Intent(context, AlarmReceiver.class);
            // Request code 0, flags 0 and an intent for AlarmReceiver must match stopAlarm,
            // because cancel finds the alarm only through an equal PendingIntent.
            PendingIntent pendingAlarmBroadcastReceiver = PendingIntent.getBroadcast(context, 0, alarm, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);


            alarmManager.cancel(pendingAlarmBroadcastReceiver);

            // RTC_WAKEUP fires at wall-clock time and wakes the device, and AllowWhileIdle lets it
            // fire during Doze; it fires once and is not repeated here.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, scheduledTime, pendingAlarmBroadcastReceiver);

        } catch (Exception e) {
            Log.i("TAG", e.getLocalizedMessage());
        }
    }

    public static void stopAlarm() {
        Intent alarm = new Intent(CASApplication.mInstance, AlarmReceiver.class);
        PendingIntent pendingAlarmBroadcastReceiver = PendingIntent.getBroadcast(CASApplication.mInstance, 0, alarm, 0);
        AlarmManager alarmManager = (AlarmManager) CASApplication.mInstance.getSystemService(Context.ALARM_SERVICE);
        // Builds the same PendingIntent as setAlarm, so this removes that alarm.
        alarmManager.cancel(pendingAlarmBroadcastReceiver);
    }

    public static boolean checkBlueTootStatus() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // False when the device has no adapter or Bluetooth is turned off.
        if (adapter != null && adapter.isEnabled()) {
            return true;
        }
        return false;
    }

    public static double getBMIValue(double weight, double height) {
        double value = 0;
        // Weight over height squared; with kilograms and meters, 70 and 1.75 give 22.86, while
        // height in centimeters would give about 0.0023. A height of 0 yields Infinity, or NaN
        // when weight is also 0.
        value = weight / ( height * height );
        return value;
    }
}
