/*
 * Stores ComputedResult records in a SQLite table through MonitoringResultsDatabaseHelper, using
 * the time string as the key, with each entity field mapped to one column. Callers reach it
 * through a single instance that is created on first use. insertInfo first looks up the time with
 * queryById, then either inserts on the calling thread or hands the record to updataInfo, which
 * writes on a new thread. deleteInfo also writes on a new thread, while the three query methods
 * run on the caller's thread and rebuild entities from cursors. Every method reassigns the shared
 * db and c fields, and closeDB closes whichever database was opened last.
 */
package com.obsaren.medical.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.ComputedResult;

import java.util.ArrayList;
import java.util.List;

public class MonitoringResultsDB {

	/**
	 * Every method sets this again on each call, so closeDB acts on the value left by the most
	 * recent one.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Holds the cursor of the most recent query. Each query method closes it in its finally block,
	 * but the field keeps the closed reference.
	 */
	private Cursor c = null;
	/**
	 * Created once per instance, when getInstanse builds the singleton, from the application-wide
	 * context.
	 */
	private MonitoringResultsDatabaseHelper dh = new MonitoringResultsDatabaseHelper(
			MyApplication.getContext());
	private static MonitoringResultsDB instanse;

	/**
	 * Synchronized so that two threads calling at the same time cannot each create an instance.
	 * Later calls return the stored one.
	 */
	public static synchronized MonitoringResultsDB getInstanse() {
		if (instanse == null) {
			instanse = new MonitoringResultsDB();
		}
		return instanse;
	}

	/**
	 * 添加数据到表
	 * 
	 */
	public void insertInfo(final ComputedResult computedResult) {
		// The time string acts as the key: a hit means a row for this time already exists, so the
		// record is rewritten rather than duplicated. A lookup error also makes queryById return
		// null, which sends the record down the insert branch.
		ComputedResult result = queryById(computedResult.getTime());
		if (result != null) {
			// 更新数据
			updataInfo(computedResult);
		} else {
			// 插入数据
			try {
				db = dh.getWritableDatabase();
				ContentValues values = new ContentValues(); // 实例化一个 ContentValues
															// 用来装载待插入的数据
				values.put(MonitoringResultsDatabaseHelper.TIME,
						computedResult.getTime());
				values.put(MonitoringResultsDatabaseHelper.NAME,
						computedResult.getName());
				values.put(MonitoringResultsDatabaseHelper.PHONE,
						computedResult.getPhone());
				values.put(MonitoringResultsDatabaseHelper.BIRTH_TIME_LONG,
						computedResult.getBirth_time_long());
				values.put(MonitoringResultsDatabaseHelper.GA,
						computedResult.getGa());
				values.put(MonitoringResultsDatabaseHelper.FEEDING_PATTERNS,
						computedResult.getFeeding_patterns());
				values.put(MonitoringResultsDatabaseHelper.ACCEPT_PHOTOTHERAPY,
						computedResult.getAccept_phototherapy());
				values.put(
						MonitoringResultsDatabaseHelper.BRING_FORWARD_DISCHARGED,
						computedResult.getBring_forward_discharged());
				values.put(MonitoringResultsDatabaseHelper.SCALP_HEMATOMA,
						computedResult.getScalp_hematoma());
				values.put(
						MonitoringResultsDatabaseHelper.WEIGHT_EXCESSIVE_DECLINE,
						computedResult.getWeight_excessive_decline());
				values.put(MonitoringResultsDatabaseHelper.SEX,
						computedResult.getSex());
				values.put(
						MonitoringResultsDatabaseHelper.PERCUTANEOUS_BILIRUBIN,
						computedResult.getPercutaneous_bilirubin());
				values.put(MonitoringResultsDatabaseHelper.TCB,
						computedResult.getTcb());
				values.put(MonitoringResultsDatabaseHelper.DOCTOR_ID,
						computedResult.getDoctor_id());
				values.put(MonitoringResultsDatabaseHelper.REMARK,
						computedResult.getRemark());
				values.put(MonitoringResultsDatabaseHelper.DOCTOR_PHONE,
						computedResult.getDoctor_phone());
				values.put(MonitoringResultsDatabaseHelper.DOCTOR_NICKNAME,
						computedResult.getDoctor_nickname());
				values.put(MonitoringResultsDatabaseHelper.DOCTOR_HEADERIMG,
						computedResult.getDoctor_headerimg());

				// SQLiteDatabase.insert reports a failure such as a constraint violation by
				// returning -1 rather than throwing. That case does not reach the catch block, and
				// the message below is still printed.
				db.insert(MonitoringResultsDatabaseHelper.TABLE_NAME, null,
						values); // 执行插入操作

				System.out.println("查库成功！！！");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Rewrites every column of the row whose TIME equals the record's time. Nothing is returned
	 * and no callback is made, so callers cannot tell when or whether the update took effect, and
	 * exceptions are only printed.
	 */
	public void updataInfo(final ComputedResult computedResult) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					db = dh.getWritableDatabase();
					ContentValues values = new ContentValues(); // 实例化一个
																// ContentValues
																// 用来装载待更新的数据
					values.put(MonitoringResultsDatabaseHelper.TIME,
							computedResult.getTime());
					values.put(MonitoringResultsDatabaseHelper.NAME,
							computedResult.getName());
					values.put(MonitoringResultsDatabaseHelper.PHONE,
							computedResult.getPhone());
					values.put(MonitoringResultsDatabaseHelper.BIRTH_TIME_LONG,
							computedResult.getBirth_time_long());
					values.put(MonitoringResultsDatabaseHelper.GA,
							computedResult.getGa());
					values.put(MonitoringResultsDatabaseHelper.FEEDING_PATTERNS,
							computedResult.getFeeding_patterns());
					values.put(
							MonitoringResultsDatabaseHelper.ACCEPT_PHOTOTHERAPY,
							computedResult.getAccept_phototherapy());
					values.put(
							MonitoringResultsDatabaseHelper.BRING_FORWARD_DISCHARGED,
							computedResult.getBring_forward_discharged());
					values.put(MonitoringResultsDatabaseHelper.SCALP_HEMATOMA,
							computedResult.getScalp_hematoma());
					values.put(
							MonitoringResultsDatabaseHelper.WEIGHT_EXCESSIVE_DECLINE,
							computedResult.getWeight_excessive_decline());
					values.put(MonitoringResultsDatabaseHelper.SEX,
							computedResult.getSex());
					values.put(
							MonitoringResultsDatabaseHelper.PERCUTANEOUS_BILIRUBIN,
							computedResult.getPercutaneous_bilirubin());
					values.put(MonitoringResultsDatabaseHelper.TCB,
							computedResult.getTcb());
					values.put(MonitoringResultsDatabaseHelper.DOCTOR_ID,
							computedResult.getDoctor_id());
					values.put(MonitoringResultsDatabaseHelper.REMARK,
							computedResult.getRemark());
					values.put(MonitoringResultsDatabaseHelper.DOCTOR_PHONE,
							computedResult.getDoctor_phone());
					values.put(MonitoringResultsDatabaseHelper.DOCTOR_NICKNAME,
							computedResult.getDoctor_nickname());
					values.put(MonitoringResultsDatabaseHelper.DOCTOR_HEADERIMG,
							computedResult.getDoctor_headerimg());

					// TIME is also in values, but it is the same string used in the where clause,
					// so the row keeps its key. If no row matches, zero rows change and no row is
					// added.
					db.update(MonitoringResultsDatabaseHelper.TABLE_NAME,
							values, MonitoringResultsDatabaseHelper.TIME
									+ "=?",
							new String[] { computedResult.getTime() });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 根据时间删除数据项
	 * 
	 * @param time
	 *            ：要删除的项的时间
	 */
	public void deleteInfo(final String time) {
		// Runs on a new thread, so the row may still be present right after deleteInfo returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					db = dh.getReadableDatabase();
					// Removes every row whose TIME equals the argument. An unknown time deletes
					// nothing and raises no error.
					db.delete(MonitoringResultsDatabaseHelper.TABLE_NAME,
							MonitoringResultsDatabaseHelper.TIME + "=?",
							new String[] { time });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 根据时间查找数据
	 * @param time
	 * @return 找不到时返回 null
	 */
	public ComputedResult queryById(String time) {
		// Returns only the first matching row; if several rows share a time, the rest are ignored.
		// A missing column makes getColumnIndex return -1, getString then throws, and the method
		// returns null as if nothing matched.
		try {
			db = dh.getWritableDatabase();
			c = db.query(MonitoringResultsDatabaseHelper.TABLE_NAME, null,
					MonitoringResultsDatabaseHelper.TIME + "=?",
					new String[] { time }, null, null, null);
			// moveToFirst returns false for an empty result, which leads to the null return at the
			// end.
			if (c != null && c.moveToFirst()) {
				String Time = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.TIME));
				String Name = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.NAME));
				String Phone = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.PHONE));
				String Birth_time_long = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.BIRTH_TIME_LONG));
				String Ga = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.GA));
				String Feeding_patterns = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.FEEDING_PATTERNS));
				String Accept_phototherapy = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.ACCEPT_PHOTOTHERAPY));
				String Bring_forward_discharged = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.BRING_FORWARD_DISCHARGED));
				String Scalp_hematoma = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.SCALP_HEMATOMA));
				String Weight_excessive_decline = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.WEIGHT_EXCESSIVE_DECLINE));
				String Sex = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.SEX));
				String Percutaneous_bilirubin = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.PERCUTANEOUS_BILIRUBIN));
				String Tcb = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.TCB));
				String Doctor_id = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_ID));
				String Remark = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.REMARK));
				String Doctor_Phone = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_PHONE));
				String Doctor_NickName = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_NICKNAME));
				String Doctor_Headerimg = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_HEADERIMG));

				ComputedResult computedResult = new ComputedResult(Time, Name,
						Phone, Birth_time_long, Ga, Feeding_patterns,
						Accept_phototherapy, Bring_forward_discharged,
						Scalp_hematoma, Weight_excessive_decline, Sex,
						Percutaneous_bilirubin, Tcb, Doctor_id, Remark,
						Doctor_Phone, Doctor_NickName, Doctor_Headerimg);
				// The finally block still runs before this value is handed back, so the cursor is
				// closed after the entity has been built from it.
				return computedResult;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * 根据姓名或电话查找数据
	 * 
	 * @param input
	 * @return 出错时返回 null
	 */
	public List<ComputedResult> queryByInput(String input) {
		// Matches whole values only: the input must equal the stored name or the stored phone
		// exactly, with no partial match. It returns an empty list when nothing matches and null
		// only when an exception is caught.
		try {
			List<ComputedResult> computedResults = new ArrayList<ComputedResult>();
			db = dh.getWritableDatabase();
			c = db.query(MonitoringResultsDatabaseHelper.TABLE_NAME, null,
					MonitoringResultsDatabaseHelper.NAME + "=? or "
							+ MonitoringResultsDatabaseHelper.PHONE + "=?",
					new String[] { input + "", input + "" }, null, null, null);
			// moveToNext starts before the first row, so the loop visits every row, and zero rows
			// leave the list empty.
			while (c.moveToNext()) {
				String Time = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.TIME));
				String Name = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.NAME));
				String Phone = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.PHONE));
				String Birth_time_long = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.BIRTH_TIME_LONG));
				String Ga = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.GA));
				String Feeding_patterns = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.FEEDING_PATTERNS));
				String Accept_phototherapy = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.ACCEPT_PHOTOTHERAPY));
				String Bring_forward_discharged = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.BRING_FORWARD_DISCHARGED));
				String Scalp_hematoma = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.SCALP_HEMATOMA));
				String Weight_excessive_decline = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.WEIGHT_EXCESSIVE_DECLINE));
				String Sex = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.SEX));
				String Percutaneous_bilirubin = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.PERCUTANEOUS_BILIRUBIN));
				String Tcb = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.TCB));
				String Doctor_id = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_ID));
				String Remark = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.REMARK));
				String Doctor_Phone = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_PHONE));
				String Doctor_NickName = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_NICKNAME));
				String Doctor_Headerimg = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_HEADERIMG));

				ComputedResult computedResult = new ComputedResult(Time, Name,
						Phone, Birth_time_long, Ga, Feeding_patterns,
						Accept_phototherapy, Bring_forward_discharged,
						Scalp_hematoma, Weight_excessive_decline, Sex,
						Percutaneous_bilirubin, Tcb, Doctor_id, Remark,
						Doctor_Phone, Doctor_NickName, Doctor_Headerimg);
				computedResults.add(computedResult);
			}
			return computedResults;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Reached only after an exception, so callers must tell null (an error) apart from an
		// empty list (no match).
		return null;
	}

	/**
	 * 查表
	 * 
	 * @return 出错时返回 null
	 */
	public List<ComputedResult> querylist() {
		// Loads the whole table into one in-memory list. No order is requested, so the row order
		// is whatever SQLite returns and should not be relied on.
		try {
			List<ComputedResult> computedResults = new ArrayList<ComputedResult>();
			db = dh.getWritableDatabase();
			c = db.query(MonitoringResultsDatabaseHelper.TABLE_NAME, null,
					null, null, null, null, null);
			while (c.moveToNext()) {
				String Time = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.TIME));
				String Name = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.NAME));
				String Phone = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.PHONE));
				String Birth_time_long = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.BIRTH_TIME_LONG));
				String Ga = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.GA));
				String Feeding_patterns = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.FEEDING_PATTERNS));
				String Accept_phototherapy = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.ACCEPT_PHOTOTHERAPY));
				String Bring_forward_discharged = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.BRING_FORWARD_DISCHARGED));
				String Scalp_hematoma = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.SCALP_HEMATOMA));
				String Weight_excessive_decline = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.WEIGHT_EXCESSIVE_DECLINE));
				String Sex = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.SEX));
				String Percutaneous_bilirubin = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.PERCUTANEOUS_BILIRUBIN));
				String Tcb = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.TCB));
				String Doctor_id = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_ID));
				String Remark = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.REMARK));
				String Doctor_Phone = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_PHONE));
				String Doctor_NickName = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_NICKNAME));
				String Doctor_Headerimg = c
						.getString(c
								.getColumnIndex(MonitoringResultsDatabaseHelper.DOCTOR_HEADERIMG));

				ComputedResult computedResult = new ComputedResult(Time, Name,
						Phone, Birth_time_long, Ga, Feeding_patterns,
						Accept_phototherapy, Bring_forward_discharged,
						Scalp_hematoma, Weight_excessive_decline, Sex,
						Percutaneous_bilirubin, Tcb, Doctor_id, Remark,
						Doctor_Phone, Doctor_NickName, Doctor_Headerimg);
				computedResults.add(computedResult);
			}
			return computedResults;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * 关闭
	 */
	public void closeDB() {
		// Closes only the database handle stored by the last method call. A later call to any
		// method opens it again through the helper.
		if (db != null) {
			db.close();
		}
	}
}
