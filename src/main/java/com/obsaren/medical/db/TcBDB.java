/*
 * Reads and writes Tb_TcB rows, each found by its time text and holding three string values.
 * Lookups run on the caller's thread, while inserts, updates and deletes each start their own
 * thread and finish after the call returns. An insert first looks up the time and becomes an
 * update when a row already exists. All of these calls and threads share the db and cursor fields.
 */
package com.obsaren.medical.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.TcBInfo;

public class TcBDB {

	/**
	 * Every operation overwrites this field, background threads included, so it holds whichever
	 * database handle was obtained last, and closeDB closes that one.
	 */
	private SQLiteDatabase db = null;
	private Cursor c = null;
	private static TcBDB instanse;
	private TcBDatabaseHelper dh;
	
	public TcBDB(){
		dh = new TcBDatabaseHelper(MyApplication.getContext());
	}
	
	public synchronized static TcBDB getInstanse(){
		if(instanse == null){
			instanse = new TcBDB();
		}
		return instanse;
	}
	
	/**
	 * 向Tb_TcB中插入一条数据，已存在则更新
	 * @param tcBInfo
	 */
	public void inserttcBInfo(final TcBInfo tcBInfo){
		// This lookup runs synchronously on the calling thread before any worker thread starts, so
		// the choice between update and insert is made before the method returns.
		TcBInfo queryByIdTcB = queryById(tcBInfo.getTime());
		if(queryByIdTcB != null){
			updatatcBInfo(tcBInfo);
		} else {
			new Thread(new Runnable() {
			
				@SuppressLint("NewApi")
				@Override
				public void run() {
					try {
						db = dh.getWritableDatabase();
						ContentValues values = new ContentValues();
						values.put(TcBDatabaseHelper.Time, tcBInfo.getTime());
						values.put(TcBDatabaseHelper.C40th, tcBInfo.getC40th());
						values.put(TcBDatabaseHelper.C75th, tcBInfo.getC75th());
						values.put(TcBDatabaseHelper.C95th, tcBInfo.getC95th());
						db.insert(TcBDatabaseHelper.TABLE_NAME, null, values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * 更新Tb_TcB中的一条数据
	 * @param tcBInfo
	 */
	public void updatatcBInfo(final TcBInfo tcBInfo){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					db = dh.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put(TcBDatabaseHelper.Time, tcBInfo.getTime());
					values.put(TcBDatabaseHelper.C40th, tcBInfo.getC40th());
					values.put(TcBDatabaseHelper.C75th, tcBInfo.getC75th());
					values.put(TcBDatabaseHelper.C95th, tcBInfo.getC95th());
					// Every row whose time matches is rewritten, and the time column is written
					// back with the same value.
					db.update(TcBDatabaseHelper.TABLE_NAME, values, TcBDatabaseHelper.Time+"=?", new String[]{tcBInfo.getTime()});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 根据时间在Tb_TcB中查询一条数据，并返回
	 * @param tcBInfoTime
	 * @return
	 */
	public TcBInfo queryById(String tcBInfoTime){
		try {
			db = dh.getWritableDatabase();
			c = db.query(TcBDatabaseHelper.TABLE_NAME, null, TcBDatabaseHelper.Time+"=?",new String[]{tcBInfoTime}, null, null, null);
			if(c != null && c.moveToFirst()){
				// String.valueOf turns a NULL column into the text "null", so a row stored without
				// a C75th value yields the string "null" rather than a Java null.
				String Time = String.valueOf(c.getString(c.getColumnIndex(TcBDatabaseHelper.Time)));
				String C40th = String.valueOf(c.getString(c.getColumnIndex(TcBDatabaseHelper.C40th)));
				String C75th = String.valueOf(c.getString(c.getColumnIndex(TcBDatabaseHelper.C75th)));
				String C95th = String.valueOf(c.getString(c.getColumnIndex(TcBDatabaseHelper.C95th)));
				TcBInfo tcBInfo = new TcBInfo(Time, C40th, C75th, C95th);
				return tcBInfo;
			} else {
				// When no row matches, the method returns null, and inserttcBInfo reads that as
				// "not stored yet". An exception also returns null, so a failed lookup leads to an
				// insert.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing the cursor in finally releases it on every return path, including the
			// returns inside try.
			if(c != null){
				c.close();
			}
		}
	}
	
	public void deletetcBInfo(final String tcBInfoTime){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					db = dh.getReadableDatabase();
					db.delete(TcBDatabaseHelper.TABLE_NAME, TcBDatabaseHelper.Time +"=?", new String[]{tcBInfoTime});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void closeDB(){
		if(db != null){
			db.close();
		}
	}
}
