/*
 * Static entry points that store, clear and read scale measurements in the local SQLite weight
 * table. Each call builds its own DataBaseOpenHelper, opens it, does its work and closes it.
 * Failure is reported as false, or as null for reads, instead of being thrown. Dates are parsed
 * with the same yyyyMMdd HHmmss.SSSSSS pattern the helper writes, so the two patterns must stay
 * the same.
 */
package com.fentaro.blescaleintegral.database;

import android.content.Context;
import android.database.Cursor;

import com.ixtevio.model.ScaleData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DataBaseManager {
    // 체중정보를 SQLite DB에 삽입
    public static boolean insertWeightInfo(Context context, ScaleData data){
        try {
            DataBaseOpenHelper helper = new DataBaseOpenHelper(context);
            helper.open();
            helper.insertWeight(data);
            helper.close();
        }catch (Exception e){
            return false;
        }
        return true;
    }
    /**
     * All records go through one open connection with no transaction, so a failure midway returns
     * false while the rows already inserted stay; an empty list just opens, closes and returns
     * true.
     */
    public static boolean insertWeightInfo(Context context,List<ScaleData> dataList){
        try {
            DataBaseOpenHelper helper = new DataBaseOpenHelper(context);
            helper.open();
            for (ScaleData data : dataList) {
                helper.insertWeight(data);
            }
            helper.close();
        }catch (Exception e){
            return false;
        }
        return true;
    }

    /**
     * Removes every row but keeps the table itself.
     */
    public static boolean deleteAllWeight(Context context){
        try {
            DataBaseOpenHelper helper = new DataBaseOpenHelper(context);
            helper.open();
            helper.deleteWeight();
            helper.close();
        }catch (Exception e){
            return false;
        }
        return true;
    }

    // SQLite에 저장된 체중정보 조회
    public static ArrayList<ScaleData> getWeightInfo(Context context){
        // An empty table gives an empty list but any error gives null, so callers must handle both
        // results.
        ArrayList<ScaleData> weightList = new ArrayList<>();
        try {
            DataBaseOpenHelper helper = new DataBaseOpenHelper(context);
            helper.open();
            Cursor cursor = helper.getWeightColumn();
            // Six S letters carry milliseconds padded to six digits, so 123 ms is stored as 000123
            // and read back as 123 ms; a stored string that fails to parse makes the whole read
            // return null.
            String formatDate = "yyyyMMdd HHmmss.SSSSSS";
            SimpleDateFormat sdf = new SimpleDateFormat(formatDate);
            while (cursor.moveToNext()) {
                ScaleData data = new ScaleData();
                // Columns are found by name, so their order in the table does not matter.
                data.setDeviceId(cursor.getString(cursor.getColumnIndex(DataBases.CreateDB.DEVICE_ID)));
                data.setDate(sdf.parse(cursor.getString(cursor.getColumnIndex(DataBases.CreateDB.DATE))));
                data.setWeight(cursor.getDouble(cursor.getColumnIndex(DataBases.CreateDB.WEIGHT)));
                data.setVisceralFatLevel(cursor.getDouble(cursor.getColumnIndex(DataBases.CreateDB.VISCERAL_FAT_LEVEL)));
                data.setBodyFat(cursor.getDouble(cursor.getColumnIndex(DataBases.CreateDB.BODY_FAT_RATIO)));
                data.setBodyWater(cursor.getDouble(cursor.getColumnIndex(DataBases.CreateDB.BODY_WATER_RATIO)));
                data.setMuscleMass(cursor.getDouble(cursor.getColumnIndex(DataBases.CreateDB.MUSCLE_MASS_RATIO)));
                // The boneDensity column fills the bone weight field, mirroring how insertWeight
                // writes it.
                data.setBoneWeight(cursor.getDouble(cursor.getColumnIndex(DataBases.CreateDB.BONE_DENSITY)));
                weightList.add(data);
            }
            cursor.close();
            helper.close();
        }catch (Exception e){
            return null;
        }
        return weightList;
    }
}
