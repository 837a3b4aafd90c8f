/*
 * Defines the Tb_UpMonitoringResults table of the local medical.db SQLite database and opens that
 * database through SQLiteOpenHelper. Callers use the public column-name constants to build queries
 * and ContentValues against the table. The helper itself only creates the table when the file is
 * first created and rebuilds it when the version is raised. UserDatabaseHelper uses the same file
 * name and version, so both helpers open one database file.
 */
package com.obsaren.medical.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 监测结果表
 */
public class UpMonitoringResultsDatabaseHelper extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper calls onCreate only when this file is created, that is, while its stored
     * schema version is still 0.
     */
    private static final String DB_NAME = "medical.db";
    /**
     * If this is raised above the version stored in the file, SQLiteOpenHelper calls onUpgrade
     * with both numbers on the next open.
     */
    private static final int VERSION = 1;

    //表名
    public static final String TABLE_NAME = "Tb_UpMonitoringResults";
    //id
    public static final String ID = "_id";
    //时间戳
    public static final String TIME = "_time";
    //婴儿姓名
    public static final String NAME = "_name";
    //手机号
    public static final String PHONE = "_phone";
    //婴儿出生日期
    public static final String BIRTH_TIME_LONG = "_birth_time_long";
    //胎龄
    public static final String GA = "_ga";
    //喂养方式
    public static final String FEEDING_PATTERNS = "_feeding_patterns";
    //是否接受光疗
    public static final String ACCEPT_PHOTOTHERAPY = "_accept_phototherapy";
    //是否提前出院
    public static final String BRING_FORWARD_DISCHARGED = "_bring_forward_discharged";
    //头皮血肿
    public static final String SCALP_HEMATOMA = "_scalp_hematoma";
    //体重下降过快
    public static final String WEIGHT_EXCESSIVE_DECLINE = "_weight_excessive_decline";
    //性别
    public static final String SEX = "_sex";
    //经皮胆红素
    public static final String PERCUTANEOUS_BILIRUBIN = "_percutaneous_bilirubin";
    //血清测定值
    public static final String TCB = "_tcb";
    //医生id
    public static final String DOCTOR_ID = "_doctor_id";
    //备注
    public static final String REMARK = "_remark";
    //医生手机号
    public static final String DOCTOR_PHONE = "_doctor_phone";
    //医生名字
    public static final String DOCTOR_NICKNAME = "_doctor_nickname";
    //医生头像
    public static final String DOCTOR_HEADERIMG = "_doctor_headerimg";


    //建表语句
    public static final String CREATE_TABLE_UPMONITORINGRESULTS = "create table " + TABLE_NAME
            + "(" + ID + " integer primary key autoincrement,"
            + TIME + " text,"
            + NAME + " text,"
            + PHONE + " text,"
            + BIRTH_TIME_LONG + " text,"
            + GA + " text,"
            + FEEDING_PATTERNS + " text,"
            + ACCEPT_PHOTOTHERAPY + " text,"
            + BRING_FORWARD_DISCHARGED + " text,"
            + SCALP_HEMATOMA + " text,"
            + WEIGHT_EXCESSIVE_DECLINE + " text,"
            + SEX + " text,"
            + PERCUTANEOUS_BILIRUBIN + " text,"
            + TCB + " text,"
            + DOCTOR_ID + " text,"
            + REMARK + " text,"
            + DOCTOR_PHONE + " text,"
            + DOCTOR_NICKNAME + " text,"
            + DOCTOR_HEADERIMG + " text"
            + ")";

    /**
     * Passing a null CursorFactory selects the default cursors; the file is not opened until
     * getReadableDatabase or getWritableDatabase is called.
     */
    public UpMonitoringResultsDatabaseHelper(
            Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every column except _id has text affinity, so numbers such as the birth time or
        // bilirubin values are stored and compared as strings unless callers convert them.
        db.execSQL(CREATE_TABLE_UPMONITORINGRESULTS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping and then recreating the table discards every saved monitoring result; no rows
        // are carried from the old version to the new one.
        db.execSQL("drop table " + TABLE_NAME);
        db.execSQL(CREATE_TABLE_UPMONITORINGRESULTS);
        System.out.println("onUpgrade");
    }
}
