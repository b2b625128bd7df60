/*
 * Wraps an SQLiteOpenHelper around a single weight table. open must be called first: it creates or
 * opens the database file and stores the writable handle in the static mDB. Insert, delete and
 * query all go through that handle, and close releases it. Because mDB is static, every instance
 * shares the last opened handle, so closing one instance closes it for all of them. Dates are
 * stored as text in yyyyMMdd HHmmss.SSSSSS form.
 */
package com.fentaro.blescaleintegral.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixtevio.model.ScaleData;

import java.sql.SQLException;
import java.text.SimpleDateFormat;

// 체중정보를 로컬에 저장하기 위한 데이터베이스 Helper 클래스
public class DataBaseOpenHelper {
    /**
     * DataBaseManager parses stored dates with this same pattern, so changing it here breaks
     * reading existing rows.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss.SSSSSS");
    public static SQLiteDatabase mDB; //  SQLiteDatabase 의 삽입, 수정, 삭제, 조회함수제공
    private DatabaseHelper mDBHelper; // SQLiteDatabase 을 핸들링 하기위한 클래스

    private Context mContext;

    private static final String DATABASE_NAME = "cas_database2.db";
    /**
     * Raising this number makes onUpgrade drop and recreate the table, which loses all stored
     * measurements.
     */
    private static final int DATABASE_VERSION = 1;


    // DB와 연결을 생성, 닫는 Helper class
    private class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
            super(context, name, cursorFactory, version);
        }


        /**
         * The framework runs this only when the database file does not exist yet.
         */
        @Override
        public void onCreate(SQLiteDatabase dataBase) {
            dataBase.execSQL(DataBases.CreateDB._WEIGHT_CREATE);
        }

        /**
         * On any version change, existing rows are discarded rather than migrated.
         */
        @Override
        public void onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion) {
            dataBase.execSQL("DROP TABLE IF EXISTS " + DataBases.CreateDB._WEIGHT_TABLENAME);
            onCreate(dataBase);
        }
    }

    // 생성자
    public DataBaseOpenHelper(Context context) {
        this.mContext = context;

    }

    public DataBaseOpenHelper open() throws SQLException {
        // DatabaseHelper 클래스에 DATABASE_NAME과 DATABASE_VERSION을 이용해서 데이터베이스를 열거나 생성함
        mDBHelper = new DatabaseHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        // Creates the file and table on first use; if the database cannot be opened for writing,
        // an SQLiteException propagates to the caller.
        mDB = mDBHelper.getWritableDatabase();
        return this;
    }

    public void deleteWeight()
    {
        // A null where clause deletes every row.
        mDB.delete(DataBases.CreateDB._WEIGHT_TABLENAME, null, null);
    }


    // 데이터 삽입
    public void insertWeight(ScaleData scaleData) {
        ContentValues values = new ContentValues();
        values.put(DataBases.CreateDB.DEVICE_ID, scaleData.getDeviceId());
        // A null date makes format throw, which DataBaseManager turns into a false result.
        values.put(DataBases.CreateDB.DATE, sdf.format(scaleData.getDate()));
        values.put(DataBases.CreateDB.WEIGHT, scaleData.getWeight());
        values.put(DataBases.CreateDB.VISCERAL_FAT_LEVEL, scaleData.getVisceralFatLevel());
        values.put(DataBases.CreateDB.BODY_FAT_RATIO, scaleData.getBodyFat());
        values.put(DataBases.CreateDB.BODY_WATER_RATIO, scaleData.getBodyWater());
        values.put(DataBases.CreateDB.MUSCLE_MASS_RATIO, scaleData.getMuscleMass());
        // Bone weight is written into the column named boneDensity.
        values.put(DataBases.CreateDB.BONE_DENSITY, scaleData.getBoneWeight());
        mDB.insert(DataBases.CreateDB._WEIGHT_TABLENAME, null, values);
    }

    public Cursor getWeightColumn() {
        // Returns all columns of all rows in no set order; the caller must close the cursor.
        return mDB.query(DataBases.CreateDB._WEIGHT_TABLENAME, null, null, null, null, null, null);
    }



    /**
     * Closes only the shared database handle; when no database has been opened yet, it does
     * nothing.
     */
    public void close() {
        if (mDB != null) {
            mDB.close();
        }
    }
}
