/*
 * Column names and the create statement for the local weight table, shared by the open helper for
 * writes and the manager for reads; _ID comes from BaseColumns and becomes the autoincrement key.
 */
package com.fentaro.blescaleintegral.database;

import android.provider.BaseColumns;

public final class DataBases {
    public static final class CreateDB implements BaseColumns {
        public static final String DEVICE_ID = "deviceId";
        public static final String DATE = "date";
        /**
         * The weight column is named scaleDataArrayList; a rename reaches existing installs only
         * through onUpgrade, because onCreate runs only for a new file.
         */
        public static final String WEIGHT = "scaleDataArrayList";
        public static final String VISCERAL_FAT_LEVEL = "visceralFatLevel";
        public static final String BODY_FAT_RATIO = "bodyFatRatio";
        /**
         * This column and the two after it are declared integer, but under SQLite type affinity a
         * value such as 45.5 still stays REAL, while 45.0 is stored as 45 and comes back as 45.0.
         */
        public static final String BODY_WATER_RATIO = "bodyWaterRatio";
        public static final String MUSCLE_MASS_RATIO = "muscleMassRatio";
        public static final String BONE_DENSITY = "boneDensity";
        public static final String BASAL_METABOLISM = "basalMetabolism";

        // 테이블 이름
        public static final String _WEIGHT_TABLENAME = "weight_info";
        // 테이블 생성
        public static final String _WEIGHT_CREATE =
                "create table " + _WEIGHT_TABLENAME + "("
                        + _ID + " integer primary key autoincrement, "
                        + DEVICE_ID + " text, "
                        + DATE + " text , "
                        + WEIGHT + " float , "
                        + VISCERAL_FAT_LEVEL + " float,"
                        + BODY_FAT_RATIO + " float, "
                        + BODY_WATER_RATIO + " integer , "
                        + MUSCLE_MASS_RATIO + " integer , "
                        + BONE_DENSITY + " integer "
                        + ");";


    }
}
