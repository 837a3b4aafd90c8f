/*
 * Creates the SQLite file medical.db with the single table Tb_MonitoringResults and exposes that
 * table's column names as constants for building queries. SQLiteOpenHelper calls onCreate the
 * first time the database is opened. It calls onUpgrade when VERSION is higher than the stored
 * version, and both methods run the same CREATE statement.
 */
package com.obsaren.medical.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MonitoringResultsDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Tb_MonitoringResults 建表语句
	 */
	public final static String CREATE_TABLE_MONITORINGRESULTS = "create table Tb_MonitoringResults("
			+ "_id integer primary key autoincrement,"
			+ "_time text,"
			+ "_name text,"
			+ "_phone text,"
			+ "_birth_time_long text,"
			+ "_ga text,"
			+ "_feeding_patterns text,"
			+ "_accept_phototherapy text,"
			+ "_bring_forward_discharged text,"
			+ "_scalp_hematoma text,"
			+ "_weight_excessive_decline text,"
			+ "_sex text,"
			+ "_percutaneous_bilirubin text,"
			+ "_tcb text,"
			+ "_doctor_id text,"
			+ "_remark text,"
			+ "_doctor_phone text,"
			+ "_doctor_nickname text,"
			+ "_doctor_headerimg text" + ")";

	/**
	 * Each constant must equal a column name in the CREATE statement above. Renaming a column
	 * needs both edits plus a VERSION increase, since onCreate runs only once.
	 */
	public final static String ID = "_id";
	public final static String TIME = "_time";
	public final static String NAME = "_name";
	public final static String PHONE = "_phone";
	public final static String BIRTH_TIME_LONG = "_birth_time_long";
	public final static String GA = "_ga";
	public final static String FEEDING_PATTERNS = "_feeding_patterns";
	public final static String ACCEPT_PHOTOTHERAPY = "_accept_phototherapy";
	public final static String BRING_FORWARD_DISCHARGED = "_bring_forward_discharged";
	public final static String SCALP_HEMATOMA = "_scalp_hematoma";
	public final static String WEIGHT_EXCESSIVE_DECLINE = "_weight_excessive_decline";
	public final static String SEX = "_sex";
	public final static String PERCUTANEOUS_BILIRUBIN = "_percutaneous_bilirubin";
	public final static String TCB = "_tcb";
	public final static String DOCTOR_ID = "_doctor_id";
	public final static String REMARK = "_remark";
	public final static String DOCTOR_PHONE = "_doctor_phone";
	public final static String DOCTOR_NICKNAME = "_doctor_nickname";
	public final static String DOCTOR_HEADERIMG = "_doctor_headerimg";

	public final static String TABLE_NAME = "Tb_MonitoringResults";
	private final static String DB_NAME = "medical.db";
	/**
	 * Raising this value makes the next open call onUpgrade, which drops the table and recreates
	 * it empty, losing all stored rows.
	 */
	private final static int VERSION = 1;

	public MonitoringResultsDatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_MONITORINGRESULTS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The old table must be dropped first because the CREATE statement has no IF NOT EXISTS
		// and would fail against the existing table.
		db.execSQL("drop table " + TABLE_NAME);
		db.execSQL(CREATE_TABLE_MONITORINGRESULTS);
		System.out.println("onUpgrade");
	}

}
