/*
 * Stores computed monitoring results in one SQLite table, keyed by each result's time string, and
 * reads them back as ComputedResult objects. One shared instance comes from getInstanse. The two
 * query methods run synchronously on the calling thread, while inserts, updates and deletes each
 * start a new thread and return at once. All methods reuse the fields db and c, so the caller and
 * those background threads share the database handle and cursor. insertInfo chooses between insert
 * and update by first calling queryById, and failures inside the operations are printed, not
 * thrown.
 */
package com.obsaren.medical.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.ComputedResult;

import java.util.ArrayList;
import java.util.List;

public class UpMonitoringResultsDB {

    /**
     * Holds the database handle most recently obtained by any method, including the background
     * threads; closeDB closes whichever handle it holds at that moment.
     */
    private SQLiteDatabase db = null;
    /**
     * Cursor shared by queryById and querylist. Both are synchronized on this instance, so one
     * cannot replace it while the other is reading, and each closes it in its finally block.
     */
    private Cursor c = null;
    //数据库操作类
    private UpMonitoringResultsDatabaseHelper dh = null;

    /**
     * Lazily created instance handed out by getInstanse.
     */
    private static UpMonitoringResultsDB instanse = null;

    /**
     * Only creates the helper from the application context; no query runs here, and each method
     * asks dh for the database when it needs it.
     */
    public UpMonitoringResultsDB() {
        dh = new UpMonitoringResultsDatabaseHelper(MyApplication.getContext());
    }

    /**
     * Synchronized on the class so that two threads calling at the same moment still get one
     * instance. The constructor is public, so code that calls it directly gets a separate helper
     * and separate fields.
     */
    public synchronized static UpMonitoringResultsDB getInstanse() {
        if (instanse == null) {
            instanse = new UpMonitoringResultsDB();
        }
        return instanse;
    }

    /**
     * 增加信息--已存在则修改信息
     */
    public void insertInfo(final ComputedResult computedResult) {
        // The existence check runs on the calling thread and blocks it while the table is read.
        // The write it chooses runs later on another thread, so this method returns before
        // anything is stored.
        ComputedResult cr = queryById(computedResult.getTime());
        if (cr != null) {
            // A row with the same time already exists, so its columns are overwritten instead of a
            // second row being added; saving the result with time T twice leaves one row holding
            // the second set of values.
            updataInfo(computedResult);
        } else {
            // This thread does not lock the instance, so it can run alongside the synchronized
            // query methods and other writers, all of which assign the shared db field.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        db = dh.getWritableDatabase();
                        // Every column is filled from the result, including the time used as the
                        // lookup key; ContentValues keeps a null field as a NULL column value.
                        ContentValues values = new ContentValues();
                        //Time
                        values.put(UpMonitoringResultsDatabaseHelper.TIME, computedResult.getTime());
                        //Name
                        values.put(UpMonitoringResultsDatabaseHelper.NAME, computedResult.getName());
                        //Phone
                        values.put(UpMonitoringResultsDatabaseHelper.PHONE, computedResult.getPhone());
                        //Birth_time_long
                        values.put(UpMonitoringResultsDatabaseHelper.BIRTH_TIME_LONG, computedResult.getBirth_time_long());
                        //Ga
                        values.put(UpMonitoringResultsDatabaseHelper.GA, computedResult.getGa());
                        //Feeding_patterns
                        values.put(UpMonitoringResultsDatabaseHelper.FEEDING_PATTERNS, computedResult.getFeeding_patterns());
                        //Accept_phototherapy
                        values.put(UpMonitoringResultsDatabaseHelper.ACCEPT_PHOTOTHERAPY, computedResult.getAccept_phototherapy());
                        //Bring_forward_discharged
                        values.put(UpMonitoringResultsDatabaseHelper.BRING_FORWARD_DISCHARGED, computedResult.getBring_forward_discharged());
                        //Scalp_hematoma
                        values.put(UpMonitoringResultsDatabaseHelper.SCALP_HEMATOMA, computedResult.getScalp_hematoma());
                        //Weight_excessive_decline
                        values.put(UpMonitoringResultsDatabaseHelper.WEIGHT_EXCESSIVE_DECLINE, computedResult.getWeight_excessive_decline());
                        //Sex
                        values.put(UpMonitoringResultsDatabaseHelper.SEX, computedResult.getSex());
                        //Percutaneous_bilirubin
                        values.put(UpMonitoringResultsDatabaseHelper.PERCUTANEOUS_BILIRUBIN, computedResult.getPercutaneous_bilirubin());
                        //Tcb
                        values.put(UpMonitoringResultsDatabaseHelper.TCB, computedResult.getTcb());
                        //Doctor_id
                        values.put(UpMonitoringResultsDatabaseHelper.DOCTOR_ID, computedResult.getDoctor_id());
                        //Remark
                        values.put(UpMonitoringResultsDatabaseHelper.REMARK, computedResult.getRemark());
                        //Doctor_Phone
                        values.put(UpMonitoringResultsDatabaseHelper.DOCTOR_PHONE, computedResult.getDoctor_phone());
                        //Doctor_NickName
                        values.put(UpMonitoringResultsDatabaseHelper.DOCTOR_NICKNAME, computedResult.getDoctor_nickname());
                        //Doctor_Headerimg
                        values.put(UpMonitoringResultsDatabaseHelper.DOCTOR_HEADERIMG, computedResult.getDoctor_headerimg());
                        // The row id that insert returns is not checked, and the caller has
                        // already returned, so it learns nothing of success or failure.
                        db.insert(UpMonitoringResultsDatabaseHelper.TABLE_NAME, null, values);
                    } catch (Exception e) {
                        // Any exception ends here; it is printed and is not passed back to the
                        // caller.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 修改信息
     */
    public void updataInfo(final ComputedResult computedResult) {
        // The update runs on a new thread, so the caller continues at once, and a read made right
        // afterwards may still see the old values.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    db = dh.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    //Time
                    values.put(UpMonitoringResultsDatabaseHelper.TIME, computedResult.getTime());
                    //Name
                    values.put(UpMonitoringResultsDatabaseHelper.NAME, computedResult.getName());
                    //Phone
                    values.put(UpMonitoringResultsDatabaseHelper.PHONE, computedResult.getPhone());
                    //Birth_time_long
                    values.put(UpMonitoringResultsDatabaseHelper.BIRTH_TIME_LONG, computedResult.getBirth_time_long());
                    //Ga
                    values.put(UpMonitoringResultsDatabaseHelper.GA, computedResult.getGa());
                    //Feeding_patterns
                    values.put(UpMonitoringResultsDatabaseHelper.FEEDING_PATTERNS, computedResult.getFeeding_patterns());
                    //Accept_phototherapy
                    values.put(UpMonitoringResultsDatabaseHelper.ACCEPT_PHOTOTHERAPY, computedResult.getAccept_phototherapy());
                    //Bring_forward_discharged
                    values.put(UpMonitoringResultsDatabaseHelper.BRING_FORWARD_DISCHARGED, computedResult.getBring_forward_discharged());
                    //Scalp_hematoma
                    values.put(UpMonitoringResultsDatabaseHelper.SCALP_HEMATOMA, computedResult.getScalp_hematoma());
                    //Weight_excessive_decline
                    values.put(UpMonitoringResultsDatabaseHelper.WEIGHT_EXCESSIVE_DECLINE, computedResult.getWeight_excessive_decline());
                    //Sex
                    values.put(UpMonitoringResultsDatabaseHelper.SEX, computedResult.getSex());
                    //Percutaneous_bilirubin
                    values.put(UpMonitoringResultsDatabaseHelper.PERCUTANEOUS_BILIRUBIN, computedResult.getPercutaneous_bilirubin());
                    //Tcb
                    values.put(UpMonitoringResultsDatabaseHelper.TCB, computedResult.getTcb());
                    //Doctor_id
                    values.put(UpMonitoringResultsDatabaseHelper.DOCTOR_ID, computedResult.getDoctor_id());
                    //Remark
                    values.put(UpMonitoringResultsDatabaseHelper.REMARK, computedResult.getRemark());
                    //Doctor_Phone
                    values.put(UpMonitoringResultsDatabaseHelper.DOCTOR_PHONE, computedResult.getDoctor_phone());
                    //Doctor_NickName
                    values.put(UpMonitoringResultsDatabaseHelper.DOCTOR_NICKNAME, computedResult.getDoctor_nickname());
                    //Doctor_Headerimg
                    values.put(UpMonitoringResultsDatabaseHelper.DOCTOR_HEADERIMG, computedResult.getDoctor_headerimg());
                    // Matches rows by time string. When no row matches, nothing changes and no row
                    // is added, so updataInfo alone never creates a record. Writing TIME again
                    // stores the same value that was matched on.
                    db.update(UpMonitoringResultsDatabaseHelper.TABLE_NAME, values, UpMonitoringResultsDatabaseHelper.TIME + "=?", new String[]{computedResult.getTime()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 根据时间搜索
     */
    public synchronized ComputedResult queryById(String id) {
        // Returns a result built from the first row whose time equals id. It returns null when no
        // row matches or the query throws.
        try {
            db = dh.getWritableDatabase();
            // A null column list selects every column, which the lookups by column name below
            // depend on.
            c = db.query(UpMonitoringResultsDatabaseHelper.TABLE_NAME, null,
                    UpMonitoringResultsDatabaseHelper.TIME + "=?", new String[]{id},
                    null, null, null);
            // Only the first matching row is read; if several rows share the same time, the others
            // are ignored.
            if (c != null && c.moveToFirst()) {
                // Every column is read as text and located by name rather than by position, so the
                // column order in the table does not matter here.
                String Time = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.TIME));
                String Name = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.NAME));
                String Phone = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.PHONE));
                String Birth_time_long = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.BIRTH_TIME_LONG));
                String Ga = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.GA));
                String Feeding_patterns = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.FEEDING_PATTERNS));
                String Accept_phototherapy = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.ACCEPT_PHOTOTHERAPY));
                String Bring_forward_discharged = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.BRING_FORWARD_DISCHARGED));
                String Scalp_hematoma = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.SCALP_HEMATOMA));
                String Weight_excessive_decline = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.WEIGHT_EXCESSIVE_DECLINE));
                String Sex = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.SEX));
                String Percutaneous_bilirubin = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.PERCUTANEOUS_BILIRUBIN));
                String Tcb = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.TCB));
                String Doctor_id = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.DOCTOR_ID));
                String Remark = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.REMARK));
                String Doctor_Phone = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.DOCTOR_PHONE));
                String Doctor_NickName = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.DOCTOR_NICKNAME));
                String Doctor_Headerimg = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.DOCTOR_HEADERIMG));
                // The constructor takes all eighteen values in this fixed order. Since every
                // argument is a String, swapping two of them would compile and silently mix up
                // fields.
                ComputedResult computedResult = new ComputedResult(Time, Name, Phone, Birth_time_long, Ga, Feeding_patterns, Accept_phototherapy, Bring_forward_discharged, Scalp_hematoma, Weight_excessive_decline, Sex, Percutaneous_bilirubin, Tcb, Doctor_id, Remark, Doctor_Phone, Doctor_NickName, Doctor_Headerimg);
                // Returning from inside try still runs the finally block, so the cursor is closed
                // after the values have been copied out.
                return computedResult;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the cursor is closed; the database handle stays in db for later calls and for
            // closeDB.
            if (c != null) {
                c.close();
            }
        }
        // Reached when no row matched or an exception was caught.
        return null;
    }

    /**
     * 获取全部列表
     */
    public synchronized List<ComputedResult> querylist() {
        // Synchronized like queryById because both use the shared cursor. It returns every row of
        // the table, with no ordering requested in the query.
        try {
            ComputedResult computedResult = null;
            List<ComputedResult> computedResults = new ArrayList<>();
            db = dh.getWritableDatabase();
            c = db.query(UpMonitoringResultsDatabaseHelper.TABLE_NAME, null,
                    null, null,
                    null, null, null);
            // A fresh cursor sits before the first row, so the first moveToNext lands on row one.
            // An empty table skips the loop and produces an empty list.
            while (c.moveToNext()) {
                String Time = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.TIME));
                String Name = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.NAME));
                String Phone = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.PHONE));
                String Birth_time_long = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.BIRTH_TIME_LONG));
                String Ga = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.GA));
                String Feeding_patterns = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.FEEDING_PATTERNS));
                String Accept_phototherapy = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.ACCEPT_PHOTOTHERAPY));
                String Bring_forward_discharged = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.BRING_FORWARD_DISCHARGED));
                String Scalp_hematoma = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.SCALP_HEMATOMA));
                String Weight_excessive_decline = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.WEIGHT_EXCESSIVE_DECLINE));
                String Sex = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.SEX));
                String Percutaneous_bilirubin = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.PERCUTANEOUS_BILIRUBIN));
                String Tcb = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.TCB));
                String Doctor_id = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.DOCTOR_ID));
                String Remark = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.REMARK));
                String Doctor_Phone = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.DOCTOR_PHONE));
                String Doctor_NickName = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.DOCTOR_NICKNAME));
                String Doctor_Headerimg = c.getString(c.getColumnIndex(UpMonitoringResultsDatabaseHelper.DOCTOR_HEADERIMG));
                computedResult = new ComputedResult(Time, Name, Phone, Birth_time_long, Ga, Feeding_patterns, Accept_phototherapy, Bring_forward_discharged, Scalp_hematoma, Weight_excessive_decline, Sex, Percutaneous_bilirubin, Tcb, Doctor_id, Remark, Doctor_Phone, Doctor_NickName, Doctor_Headerimg);
                computedResults.add(computedResult);
            }
            // The finally block still closes the cursor after this list has been filled.
            return computedResults;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached only after an exception. Callers therefore get null on failure but an empty list
        // for an empty table, and must handle both.
        return null;
    }

    /**
     * 删除
     */
    public void deleteInfo(final String id) {
        // The delete runs on a new thread, so the row may still be returned by a query made right
        // after this call.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    db = dh.getReadableDatabase();
                    // Removes every row whose time equals id; an id that matches nothing deletes
                    // nothing and raises no error.
                    db.delete(UpMonitoringResultsDatabaseHelper.TABLE_NAME, UpMonitoringResultsDatabaseHelper.TIME + "=?", new String[]{id});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * 删除所有
     */
    public void deleteAll() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    db = dh.getReadableDatabase();
                    // A null where clause with no arguments deletes all rows but keeps the table
                    // itself.
                    db.delete(UpMonitoringResultsDatabaseHelper.TABLE_NAME, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Closes the handle last stored in db by any method; if no method has run yet, db is null and
     * nothing happens.
     */
    public void closeDB() {
        if (db != null) {
            db.close();
        }
    }

}
