/*
 * Keeps user records in a SQLite table through RongYunUserDatabaseHelper, storing an id, a name
 * and an image url taken from the entity's shop fields. Callers reach it through a single instance
 * created on first use. insertUser checks for the id with queryById on the calling thread, then
 * inserts or updates on a new thread, and deleteUser also works on a new thread. Those background
 * blocks synchronize on the instance, the same lock the synchronized query methods hold, so no two
 * database operations run at once. Each operation closes the database when it finishes.
 */
package com.obsaren.medical.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.RongYunUser;

import java.util.ArrayList;
import java.util.List;

public class RongYunUserDB {
	private SQLiteDatabase db = null;
	private Cursor c = null;
	private RongYunUserDatabaseHelper dh = new RongYunUserDatabaseHelper(
			MyApplication.getContext());
	private static RongYunUserDB instanse;

	public static synchronized RongYunUserDB getInstanse() {
		if (instanse == null) {
			instanse = new RongYunUserDB();
		}
		return instanse;
	}

	/**
	 * 添加数据到表
	 * 
	 */
	public void insertUser(final RongYunUser rongYunUser) {
		// Shopid is the key: when a row with the same id is stored, it is updated instead of
		// duplicated. A lookup failure also returns null and leads to an insert.
		RongYunUser rongYunUser2 = queryById(rongYunUser.getShopid());
		if (rongYunUser2 != null) {
			// 更新数据
			System.out.println("更新插入 ");
			updataUser(rongYunUser);
		} else {
			// Each write starts its own thread, so two quick calls, such as an insert followed by
			// a delete of the same id, may run in either order.
			new Thread(new Runnable() {

				@Override
				public void run() {
					synchronized (RongYunUserDB.this) {
						// 插入数据
						try {
							db = dh.getWritableDatabase();
							ContentValues values = new ContentValues(); // 实例化一个
																		// ContentValues
																		// 用来装载待插入的数据
							values.put(RongYunUserDatabaseHelper.UserId,
									rongYunUser.getShopid());
							values.put(RongYunUserDatabaseHelper.Name,
									rongYunUser.getShopname());
							values.put(RongYunUserDatabaseHelper.ImageUrl,
									rongYunUser.getShoplogo());
							db.insert(RongYunUserDatabaseHelper.TABLE_NAME, null,
									values); // 执行插入操作
							System.out.println("插入数据库成功");
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (db != null) {
								db.close();
							}
						}
					}
				}
			}).start();

		}
	}

	public void updataUser(final RongYunUser rongYunUser) {
		// 更新数据
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (RongYunUserDB.this) {
					try {
						db = dh.getWritableDatabase();
						ContentValues values = new ContentValues(); // 实例化一个
																	// ContentValues
																	// 用来装载待更新的数据
						values.put(RongYunUserDatabaseHelper.UserId,
								rongYunUser.getShopid());
						values.put(RongYunUserDatabaseHelper.Name,
								rongYunUser.getShopname());
						values.put(RongYunUserDatabaseHelper.ImageUrl,
								rongYunUser.getShoplogo());
						db.update(RongYunUserDatabaseHelper.TABLE_NAME, values,
								RongYunUserDatabaseHelper.UserId + "=?",
								new String[] { rongYunUser.getShopid() });
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (db != null) {
							db.close();
						}
					}
				}
			}
		}).start();
	}

	/**
	 * 根据ID查找数据
	 * 
	 * @param id
	 * @return 找不到时返回 null
	 */
	public synchronized RongYunUser queryById(String id) {
		try {
			db = dh.getWritableDatabase();
			c = db.query(RongYunUserDatabaseHelper.TABLE_NAME, null,
					RongYunUserDatabaseHelper.UserId + "=?",
					new String[] { id }, null, null, null);
			if (c != null && c.moveToFirst()) {
				// String.valueOf turns a null column into the text "null", so a returned user
				// never holds null fields.
				String UserId = String
						.valueOf(c.getString(c
								.getColumnIndex(RongYunUserDatabaseHelper.UserId)));
				String NickName = String
						.valueOf(c.getString(c
								.getColumnIndex(RongYunUserDatabaseHelper.Name)));
				String ImageUrl = String
						.valueOf(c.getString(c
								.getColumnIndex(RongYunUserDatabaseHelper.ImageUrl)));

				RongYunUser rongYunUser = new RongYunUser(UserId, NickName,
						ImageUrl);
				return rongYunUser;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The database and the cursor are both closed on every path, including the early
			// return above. The next caller reopens the database through the helper.
			if (db != null) {
				db.close();
			}
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * 查表
	 * 
	 * @return 出错时返回 null
	 */
	public synchronized List<RongYunUser> queryList() {
		try {
			List<RongYunUser> rongYunUsers = new ArrayList<RongYunUser>();
			db = dh.getReadableDatabase();
			c = db.query(RongYunUserDatabaseHelper.TABLE_NAME, null, null,
					null, null, null, null);
			// An empty table yields an empty list. Null comes back only when an exception is
			// caught.
			while (c.moveToNext()) {
				String UserId = String
						.valueOf(c.getString(c
								.getColumnIndex(RongYunUserDatabaseHelper.UserId)));
				String NickName = String
						.valueOf(c.getString(c
								.getColumnIndex(RongYunUserDatabaseHelper.Name)));
				String ImageUrl = String
						.valueOf(c.getString(c
								.getColumnIndex(RongYunUserDatabaseHelper.ImageUrl)));

				RongYunUser rongYunUser = new RongYunUser(UserId, NickName,
						ImageUrl);
				rongYunUsers.add(rongYunUser);
			}
			return rongYunUsers;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (c != null) {
				c.close();
			}

		}
		return null;
	}

	public void deleteUser(final String id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (RongYunUserDB.this) {
					try {
						// Removes all rows with this id. An unknown id removes nothing.
						db = dh.getReadableDatabase();
						db.delete(RongYunUserDatabaseHelper.TABLE_NAME,
								RongYunUserDatabaseHelper.UserId + "=?",
								new String[] { id });
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (db != null) {
							db.close();
						}
					}
				}
			}
		}).start();

	}

}
