/*
 * Defines the SQLite table in the shared medical.db file that holds one user id, display name and
 * image URL per row, and creates it or rebuilds it when SQLiteOpenHelper asks.
 */
package com.obsaren.medical.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RongYunUserDatabaseHelper extends SQLiteOpenHelper{
	// 数据库名称
	private static final String DB_NAME = "medical.db";
	// 表名称
	public static final String TABLE_NAME = "Tb_RongYunUser";
	// 数据库版本
	private static final int VERSION = 1;
	// 主键
	public static final String ID = "_id";
	/**
	 * Every column name starts with an underscore, so queries must use these constants rather than
	 * literal names to match the created table.
	 */
	public static final String UserId = "_UserId";
	public static final String Name = "_Name";
	public static final String ImageUrl = "_ImageUrl";
	
	// 建表SQL语句
	public static final String CREATE_TABLE_RONGYUNUSER = "create table " + TABLE_NAME + "("+ID
			+" integer primary key autoincrement, "+UserId+" text, "+Name+" text, "+ImageUrl+" text)";

	public RongYunUserDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_RONGYUNUSER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and creates it again empty, so all stored user rows are lost
		// whenever VERSION is raised.
		db.execSQL("drop table " + TABLE_NAME);
		db.execSQL(CREATE_TABLE_RONGYUNUSER);
		System.out.println("onUpgrade");
	}

}
