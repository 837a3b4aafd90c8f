/*
 * Defines the Tb_User table in the same medical.db file and opens that file through
 * SQLiteOpenHelper. The table holds a user's id, nickname, image URL, phone, hospital and
 * department. Callers build queries with the column constants. The helper creates the table when
 * the file is first created and rebuilds it, empty, when VERSION is raised.
 */
package com.obsaren.medical.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description 数据库操作类里面有建表的语句
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {

    /**
     * These match the file name and version in UpMonitoringResultsDatabaseHelper, so both helpers
     * read and write one database file.
     */
    private static final String DB_NAME = "medical.db";
    private static final int VERSION = 1;

    //表名
    public static final String TABLE_NAME = "Tb_User";
    //id
    public static final String ID = "_id";
    //用户ID
    public static final String UserId = "_UserId";
    //昵称
    public static final String NickName = "_NickName";
    //头像
    public static final String ImageUrl = "_ImageUrl";
    //电话
    public static final String Phone = "_Phone";
    //醫院
    public static final String Hospital = "_Hospital";
    //科室
    public static final String Departments = "_Departments";


    //建表语句
    public static final String CREATE_TABLE_USER = "create table " + TABLE_NAME
            + "(" + ID + " integer primary key autoincrement,"
            + UserId + " text,"
            + NickName + " text,"
            + ImageUrl + " text ,"
            + Phone + " text,"
            + Hospital + " text,"
            + Departments + " text" + ")";

    public UserDatabaseHelper(
            Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because the table is recreated, it is left empty after any upgrade.
        db.execSQL("drop table " + TABLE_NAME);
        db.execSQL(CREATE_TABLE_USER);
        System.out.println("onUpgrade");
    }
}
