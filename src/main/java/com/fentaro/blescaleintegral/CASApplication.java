/*
 * Sets up process-wide state when the app starts. It registers itself in a static field, gives the
 * application context to the user-profile and BLE password singletons, and caches the display's
 * density. It also hands out one lazily built analytics tracker, and keeps an in-memory key/value
 * map that screens can use to pass objects to each other.
 */
package com.fentaro.blescaleintegral;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ixtevio.ble.CasBlePasswordManager;
import com.ixtevio.model.UserProfile;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class CASApplication extends Application {

    public Display mDisplay = null;
    public float mDensity = 0;
    public Handler mHandler = new Handler();
    /**
     * Lives only as long as the process, so entries are lost if the process is killed.
     */
    public HashMap<String, Object> mStorage = new HashMap<>();
    public boolean EXECUTING = false;
    public static CASApplication mInstance;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        UserProfile.getInstance().setContext(getApplicationContext());
        Log.d("CAS", UserProfile.getInstance().toString());

        CasBlePasswordManager.getInstance().setContext(getApplicationContext());
        initDisplay();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install must run here, before onCreate, so that classes in secondary dex files
        // can be loaded when onCreate and later code reach them.
        MultiDex.install(this);
    }

    /**
     * Synchronized so that callers racing on the first request share a single tracker instead of
     * each building one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);

            mTracker = analytics.newTracker(R.xml.app_tracker);
        }

        return mTracker;
    }

    private void initDisplay() {
        mDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        mDisplay.getMetrics(displayMetrics);
        // Scale factor from dp to pixels, for example 2.0 on a 320 dpi screen, where 10dp draws as
        // 20px.
        mDensity = displayMetrics.density;
    }

    public void saveObject(String key, Object obj) {
        if (mStorage.containsKey(key)) {
            mStorage.remove(key);
        }
        // put would replace an existing value anyway, so the result is just that key maps to obj.
        mStorage.put(key, obj);
    }

    public Object removeObject(String key) {
        return mStorage.remove(key);
    }

    /**
     * With removeFlag true the entry is taken out as it is read, which makes it a one-time
     * handoff; either branch returns null for an unknown key.
     */
    public Object loadObject(String key, boolean removeFlag) {

        if (removeFlag) {
            return mStorage.remove(key);
        } else {
            return mStorage.get(key);
        }
    }
}
