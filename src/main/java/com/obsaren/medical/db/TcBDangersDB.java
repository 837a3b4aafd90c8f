/*
 * Reads and writes Tb_TcBDangers rows, each found by its danger text and holding eight further
 * string values. Lookups run synchronously on the caller's thread, while inserts, updates and
 * deletes each run on a new thread and complete after the call returns. An insert first looks up
 * the danger value and becomes an update when a row already exists, so a second call with the same
 * danger replaces the stored values. All operations and threads share the db and cursor fields.
 */
package com.obsaren.medical.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.TcBDangersInfo;

public class TcBDangersDB {

	/**
	 * Every operation replaces this field, background threads included, so closeDB closes
	 * whichever database handle was obtained most recently.
	 */
	private SQLiteDatabase db = null;
	private Cursor c = null;
	private static TcBDangersDB instanse;
	private TcBDangersDatabaseHelper dh;
	
	public TcBDangersDB(){
		dh = new TcBDangersDatabaseHelper(MyApplication.getContext());
	}
	
	public synchronized static TcBDangersDB getInstanse(){
		if(instanse == null){
			instanse = new TcBDangersDB();
		}
		return instanse;
	}
	
	/**
	 * 向Tb_TcBDangers中插入一条数据，已存在则更新
	 * @param tcBDangersInfo
	 */
	public void inserttcBInfo(final TcBDangersInfo tcBDangersInfo){
		// This synchronous lookup decides the branch: a non-null result sends the data to
		// updatatcBInfo, and null, from either no match or an exception, leads to a fresh insert.
		TcBDangersInfo queryByIdTcB = queryById(tcBDangersInfo.getDanger());
		if(queryByIdTcB != null){
			updatatcBInfo(tcBDangersInfo);
		} else {
			new Thread(new Runnable() {
			
				@SuppressLint("NewApi")
				@Override
				public void run() {
					try {
						db = dh.getWritableDatabase();
						ContentValues values = new ContentValues();
						// Each of the nine values goes into the column whose constant carries the
						// same name; the autoincrement _id is left to SQLite.
						values.put(TcBDangersDatabaseHelper.danger, tcBDangersInfo.getDanger());
						values.put(TcBDangersDatabaseHelper.C40th, tcBDangersInfo.getC40th());
						values.put(TcBDangersDatabaseHelper.C40thg, tcBDangersInfo.getC40thg());
						values.put(TcBDangersDatabaseHelper.C40th75th, tcBDangersInfo.getC40th75th());
						values.put(TcBDangersDatabaseHelper.C40th75thg, tcBDangersInfo.getC40th75thg());
						values.put(TcBDangersDatabaseHelper.C76th95th, tcBDangersInfo.getC76th95th());
						values.put(TcBDangersDatabaseHelper.C76th95thg, tcBDangersInfo.getC76th95thg());
						values.put(TcBDangersDatabaseHelper.C95th, tcBDangersInfo.getC95th());
						values.put(TcBDangersDatabaseHelper.C95thg, tcBDangersInfo.getC95thg());
						db.insert(TcBDangersDatabaseHelper.TABLE_NAME, null, values);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	
	/**
	 * 更新Tb_TcBDangers中的一条数据
	 * @param tcBDangersInfo
	 */
	public void updatatcBInfo(final TcBDangersInfo tcBDangersInfo){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					db = dh.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put(TcBDangersDatabaseHelper.danger, tcBDangersInfo.getDanger());
					values.put(TcBDangersDatabaseHelper.C40th, tcBDangersInfo.getC40th());
					values.put(TcBDangersDatabaseHelper.C40thg, tcBDangersInfo.getC40thg());
					values.put(TcBDangersDatabaseHelper.C40th75th, tcBDangersInfo.getC40th75th());
					values.put(TcBDangersDatabaseHelper.C40th75thg, tcBDangersInfo.getC40th75thg());
					values.put(TcBDangersDatabaseHelper.C76th95th, tcBDangersInfo.getC76th95th());
					values.put(TcBDangersDatabaseHelper.C76th95thg, tcBDangersInfo.getC76th95thg());
					values.put(TcBDangersDatabaseHelper.C95th, tcBDangersInfo.getC95th());
					values.put(TcBDangersDatabaseHelper.C95thg, tcBDangersInfo.getC95thg());
					// Every row with this danger value is overwritten with all nine values, so
					// rows that share a danger value end up identical apart from _id.
					db.update(TcBDangersDatabaseHelper.TABLE_NAME, values, TcBDangersDatabaseHelper.danger+"=?", new String[]{tcBDangersInfo.getDanger()});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 根据danger在Tb_TcBDangers中查询一条数据，并返回
	 * @param danger
	 * @return
	 */
	public TcBDangersInfo queryById(String danger){
		try {
			db = dh.getWritableDatabase();
			c = db.query(TcBDangersDatabaseHelper.TABLE_NAME, null, TcBDangersDatabaseHelper.danger+"=?",new String[]{danger}, null, null, null);
			if(c != null && c.moveToFirst()){
				// String.valueOf turns a NULL column into the text "null", so a missing C40thg
				// value reaches the caller as the string "null", not a Java null.
				String danger1 = String.valueOf(c.getString(c.getColumnIndex(TcBDangersDatabaseHelper.danger)));
				String C40th = String.valueOf(c.getString(c.getColumnIndex(TcBDangersDatabaseHelper.C40th)));
				String C40thg = String.valueOf(c.getString(c.getColumnIndex(TcBDangersDatabaseHelper.C40thg)));
				String C40th75th = String.valueOf(c.getString(c.getColumnIndex(TcBDangersDatabaseHelper.C40th75th)));
				String C40th75thg = String.valueOf(c.getString(c.getColumnIndex(TcBDangersDatabaseHelper.C40th75thg)));
				String C76th95th = String.valueOf(c.getString(c.getColumnIndex(TcBDangersDatabaseHelper.C76th95th)));
				String C76th95thg = String.valueOf(c.getString(c.getColumnIndex(TcBDangersDatabaseHelper.C76th95thg)));
				String C95th = String.valueOf(c.getString(c.getColumnIndex(TcBDangersDatabaseHelper.C95th)));
				String C95thg = String.valueOf(c.getString(c.getColumnIndex(TcBDangersDatabaseHelper.C95thg)));
				// All arguments are Strings, so the order here must match the constructor's
				// parameter order exactly; swapping two would mislabel values without any compile
				// error.
				TcBDangersInfo tcBDangersInfo = new TcBDangersInfo(danger1, C40th, C40thg, C40th75th, C40th75thg, C76th95th, C76th95thg, C95th, C95thg);
				return tcBDangersInfo;
			} else {
				// An absent row gives null, which inserttcBInfo treats as permission to insert.
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block closes the cursor on every path, including the early returns and
			// the exception path.
			if(c != null){
				c.close();
			}
		}
	}
	
	public void deletetcBInfo(final String danger){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The delete removes every row with this danger value on a background thread;
					// a failure is only printed, so the caller never learns of it.
					db = dh.getReadableDatabase();
					db.delete(TcBDangersDatabaseHelper.TABLE_NAME, TcBDangersDatabaseHelper.danger+"=?", new String[]{danger});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * This closes only the last obtained handle and leaves the field non-null, so a later
	 * operation reopens through the helper.
	 */
	public void closeDB(){
		if(db != null){
			db.close();
		}
	}
}
