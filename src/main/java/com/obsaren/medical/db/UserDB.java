/*
 * Keeps user profiles in one SQLite table keyed by user id and returns them as User objects, with
 * one shared instance from getInstanse. Lookups run synchronously on the caller's thread. Insert,
 * update and delete each start a new thread that locks this instance, the same monitor that
 * queryById holds, so these operations run one at a time. Every operation gets the database from
 * the helper and closes it again in finally.
 */
package com.obsaren.medical.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.User;

public class UserDB {

    private SQLiteDatabase db = null;
    private Cursor c = null;
    //数据库操作类
    private UserDatabaseHelper dh = null;

    private static UserDB instanse = null;

    public UserDB() {
        dh = new UserDatabaseHelper(MyApplication.getContext());
    }

    public synchronized static UserDB getInstanse() {
        if (instanse == null) {
            instanse = new UserDB();
        }
        return instanse;
    }

    /**
     * 增加用户消息--修改用户消息
     */
    public void insertUser(final User user) {
        // The lookup blocks the calling thread, while the insert or update it selects runs later
        // on a new thread, so this method returns before anything is written.
        User local_user = queryById(user.getUserId());
        if (local_user != null) {
            updataUser(user);
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Locks the same monitor as the synchronized queryById, so this write cannot
                    // interleave with a lookup or another write on the shared db field.
                    synchronized (UserDB.this) {
                        try {
                            db = dh.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            // 用户ID
                            values.put(UserDatabaseHelper.UserId, user.getUserId());
                            // 昵称
                            values.put(UserDatabaseHelper.NickName, user.getNickName());
                            // 头像
                            values.put(UserDatabaseHelper.ImageUrl, user.getImageUrl());
                            // 电话
                            values.put(UserDatabaseHelper.Phone, user.getPhone());
                            // 醫院
                            values.put(UserDatabaseHelper.Hospital, user.getHospital());
                            // 科室
                            values.put(UserDatabaseHelper.Departments, user.getDepartments());
                            db.insert(UserDatabaseHelper.TABLE_NAME, null, values);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // The handle is closed after every write, so each later operation gets
                            // the database from the helper again instead of reusing this one.
                            if (db != null)
                                db.close();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 修改用户信息
     */
    public void updataUser(final User user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (UserDB.this) {
                    try {
                        db = dh.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        // 用户ID
                        values.put(UserDatabaseHelper.UserId, user.getUserId());
                        // 昵称
                        values.put(UserDatabaseHelper.NickName, user.getNickName());
                        // 头像
                        values.put(UserDatabaseHelper.ImageUrl, user.getImageUrl());
                        // 电话
                        values.put(UserDatabaseHelper.Phone, user.getPhone());
                        // 醫院
                        values.put(UserDatabaseHelper.Hospital, user.getHospital());
                        // 科室
                        values.put(UserDatabaseHelper.Departments, user.getDepartments());
                        // Matches by user id; if no row has that id, nothing is changed and no row
                        // is added.
                        db.update(UserDatabaseHelper.TABLE_NAME, values, UserDatabaseHelper.UserId + "=?", new String[]{user.getUserId()});
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null)
                            db.close();
                    }
                }
            }
        }).start();
    }

    /**
     * 根据id搜索
     */
    public synchronized User queryById(String id) {
        // Returns a user built from the first row whose user id equals id. It returns null when no
        // row matches or the query throws.
        try {
            db = dh.getWritableDatabase();
            c = db.query(UserDatabaseHelper.TABLE_NAME, null,
                    UserDatabaseHelper.UserId + "=?", new String[]{id},
                    null, null, null);
            // If getString yields null for a column, String.valueOf turns it into the four-letter
            // text null rather than a null reference. Callers may therefore see that word in place
            // of a missing value.
            if (c != null && c.moveToFirst()) {
                // 用户ID
                String userId = String.valueOf(c.getString(c
                        .getColumnIndex(UserDatabaseHelper.UserId)));
                // 昵称
                String nickName = String.valueOf(c.getString(c
                        .getColumnIndex(UserDatabaseHelper.NickName)));
                // 头像
                String ImageUrl = String.valueOf(c.getString(c
                        .getColumnIndex(UserDatabaseHelper.ImageUrl)));
                // 电话
                String Phone = String.valueOf(c.getString(c
                        .getColumnIndex(UserDatabaseHelper.Phone)));
                // 醫院
                String Hospital = String.valueOf(c.getString(c
                        .getColumnIndex(UserDatabaseHelper.Hospital)));
                // 科室
                String Departments = String.valueOf(c.getString(c
                        .getColumnIndex(UserDatabaseHelper.Departments)));
                User user = new User(userId, nickName, ImageUrl, Phone, Hospital, Departments);
                return user;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both the database and the cursor are closed whether a user was returned, nothing
            // matched or the query failed.
            if (db != null)
                db.close();
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * 删除
     */
    public void deleteUser(final String userId) {
        // Deletes on a new thread under the instance lock, removing every row with this user id;
        // an id that matches no row deletes nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (UserDB.this) {
                    try {
                        db = dh.getReadableDatabase();
                        db.delete(UserDatabaseHelper.TABLE_NAME, UserDatabaseHelper.UserId + "=?", new String[]{userId});
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (db != null)
                            db.close();
                    }
                }
            }

        }).start();
    }

}
