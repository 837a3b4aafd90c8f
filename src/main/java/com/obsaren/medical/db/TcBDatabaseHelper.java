/*
 * Defines the Tb_TcB table in medical.db, with a text time key and three text value columns. It
 * creates the table on onCreate and rebuilds it empty on upgrade.
 */
package com.obsaren.medical.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TcBDatabaseHelper extends SQLiteOpenHelper{

	// 数据库名称
	private static final String DB_NAME = "medical.db";
	// 表名称
	public static final String TABLE_NAME = "Tb_TcB";
	// 初始数据库版本
	private static final int VERSION = 1;
	// 主键
	public static final String ID = "_id";
	/**
	 * TcBDB matches on this column for every lookup, update and delete, and checks it before
	 * inserting.
	 */
	public static final String Time = "_Time";
	public static final String C40th = "_C40th";
	public static final String C75th = "_C75th";
	public static final String C95th = "_C95th";
	
	// 建表SQL语句
	public static final String CREATE_TABLE_TCB = "create table " + TABLE_NAME + "("+ID
			+" integer primary key autoincrement,"+Time+" text,"+C40th+" text,"+C75th+" text,"+C95th+" text)";

	public TcBDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_TCB);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table with all its rows and recreates it from CREATE_TABLE_TCB.
		db.execSQL("drop table " + TABLE_NAME);
		db.execSQL(CREATE_TABLE_TCB);
		System.out.println("onUpgrade");
	}

}
