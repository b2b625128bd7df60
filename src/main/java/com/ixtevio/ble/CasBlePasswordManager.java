/*
 * Process-wide store of one integer password per device MAC address, held in memory and saved as a
 * JSON object under the preference key PM through AppContext. The single instance loads the saved
 * map when it is first requested, and every change rewrites the whole map.
 */
package com.ixtevio.ble;

import android.content.Context;
import android.util.Log;

import com.fentaro.blescaleintegral.AppContext;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

public class CasBlePasswordManager {


    private static CasBlePasswordManager instance;

    private Context mContext;

    static final String PREF_NAME = "PM";

    /**
     * 密码映射
     */
    Map<String, Integer> passwordMap; //String mac,int password

    // 获取保存到shared的pw
    public int getPassword(String mac) {
        // Unknown MACs return 0, so a stored 0 looks the same as no entry.
        Integer pw = passwordMap.get(mac);
        return pw != null ? pw.intValue() : 0;
    }

    public void setPassword(String mac, int pw) {
        passwordMap.put(mac, new Integer(pw));
        String json = new Gson().toJson(passwordMap);

        AppContext.putPref(PREF_NAME, json);
    }

    public void clearAll(){
        passwordMap.clear();

        String json = new Gson().toJson(passwordMap);

        AppContext.putPref(PREF_NAME, json);
    }

    private CasBlePasswordManager() {
        String jsonPW = AppContext.getAppPref().getString(PREF_NAME, null);
        if (jsonPW != null) {
            passwordMap = new Gson().fromJson(jsonPW, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
        } else {
            passwordMap = new HashMap<>();
        }
        Log.d("BLE", "PW : " + passwordMap.size());
    }

    public synchronized void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static CasBlePasswordManager getInstance() {
        if (instance == null) {
            instance = new CasBlePasswordManager();
        }
        return instance;
    }
}
