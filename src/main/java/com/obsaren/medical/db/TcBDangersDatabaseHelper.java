/*
 * Defines the Tb_TcBDangers table in medical.db with a text danger key and eight text value
 * columns. It creates the table when SQLiteOpenHelper calls onCreate and rebuilds it empty on
 * upgrade.
 */
package com.obsaren.medical.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TcBDangersDatabaseHelper extends SQLiteOpenHelper{

	// 数据库名称
	private static final String DB_NAME = "medical.db";
	// 表名称
	public static final String TABLE_NAME = "Tb_TcBDangers";
	// 初始数据库版本
	private static final int VERSION = 1;
	// 主键
	public static final String ID = "_id";
	/**
	 * TcBDangersDB uses this column for every lookup, update and delete. The schema does not
	 * enforce unique danger values; only that class's check before each insert keeps them unique.
	 */
	public static final String danger = "_danger";
	public static final String C40th = "_C40th";
	public static final String C40thg = "_C40thg";
	public static final String C40th75th = "_C40th75th";
	public static final String C40th75thg = "_C40th75thg";
	public static final String C76th95th = "_C76th95th";
	public static final String C76th95thg = "_C76th95thg";
	public static final String C95th = "_C95th";
	public static final String C95thg = "_C95thg";
	
	// 建表SQL语句
	public static final String CREATE_TABLE_TCBDANGERS = "create table " + TABLE_NAME + "("+ID
			+" integer primary key autoincrement,"+danger+" text,"+C40th+" text,"+C40thg+" text,"+C40th75th+" text,"+C40th75thg
			+" text,"+C76th95th+" text,"+C76th95thg+" text,"+C95th+" text,"+C95thg+" text)";

	/**
	 * DB_NAME and VERSION are the same as in the other helpers, so all of these tables live in one
	 * medical.db file at one version number.
	 */
	public TcBDangersDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_TCBDANGERS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table with all its rows and recreates it from
		// CREATE_TABLE_TCBDANGERS.
		db.execSQL("drop table " + TABLE_NAME);
		db.execSQL(CREATE_TABLE_TCBDANGERS);
		System.out.println("onUpgrade");
	}

}
