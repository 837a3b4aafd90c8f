/*
 * An Android service that prepares the app's local storage when started with the START action. It
 * makes a directory on mounted external storage and creates one table in each of six SQLite
 * databases through their helper classes. Every step runs on its own new thread, so the steps have
 * no set order and onStartCommand returns before any of them finishes. A create statement that
 * throws SQLException, as SQLite does when the table already exists, ends that thread quietly, so
 * a repeated START leaves existing tables unchanged. The EXIT action stops the service.
 */
package com.obsaren.medical.biz.service;

import android.app.Service;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.db.MonitoringResultsDatabaseHelper;
import com.obsaren.medical.db.RongYunUserDatabaseHelper;
import com.obsaren.medical.db.TcBDangersDatabaseHelper;
import com.obsaren.medical.db.TcBDatabaseHelper;
import com.obsaren.medical.db.UpMonitoringResultsDatabaseHelper;
import com.obsaren.medical.db.UserDatabaseHelper;

import java.io.File;

/**
 * 首次获取相关数据服务 1.开启sd Card 2.创建用户信息数据库 3.创建经皮胆红素检测结果数据库
 * 
 */
public class UserFirstService extends Service {
	/**
	 * Action string that onStartCommand compares with the incoming intent's action; EXIT below is
	 * the one that stops the service.
	 */
	public static final String START = "com.obsaren.medicalUserFirstStart";
	public static final String EXIT = "com.obsaren.medicalUserFirstStop";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent makes getAction throw NullPointerException, which the catch turns into
		// stopSelf instead of a crash.
		try {
			String action = intent.getAction();
			// An intent whose action is neither START nor EXIT does nothing, and the service keeps
			// running.
			if (START.equals(action)) {
				Log.d("App服务线程", "App服务线程已开启");
				startThreads();// 开启线程
			} else if (EXIT.equals(action)) {
				Log.d("App服务线程", "App服务线程已退出");
				stopSelf();
			}
		} catch (Exception e) {
			stopSelf();
		}
		// Uses Service's default return value, which asks the system to restart the service after
		// it is killed; such a restart can deliver a null intent, which the catch above handles.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Starts seven threads and never joins them, so the order of these calls is not the order the
	 * work completes in.
	 */
	private void startThreads() {
		// 创建sdCard
		createSdCard();
		// 创建用户数据数据库
		createUserDb();
		// 创建经皮胆红素检测结果数据库
		createTcBDb();
		// 创建经皮胆红素危害值数据库
		createTcBDangersDb();
		// 创建检测结果数据库
		createMonitoringResultsDB();
		// 创建上传检测结果数据库
		createUpMonitoringResultsDB();
		// 创建融云好友数据库
		createRongYunUserDB();
	}

	// 创建融云好友的数据库
	private void createRongYunUserDB() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This step takes its SQL from a constant on the helper, while the other
					// database steps inline their create statements.
					SQLiteDatabase cud = new RongYunUserDatabaseHelper(MyApplication.getContext()).getWritableDatabase();
					cud.execSQL(RongYunUserDatabaseHelper.CREATE_TABLE_RONGYUNUSER);
					cud.close();
				} catch (SQLException se) {
				}
			}
		});
		thread.start();
	}

	// 创建根据提交结果的数据库
	private void createUpMonitoringResultsDB() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UpMonitoringResultsDatabaseHelper udh = new UpMonitoringResultsDatabaseHelper(
							MyApplication.getContext());
					SQLiteDatabase cud = udh.getWritableDatabase();
					// Same columns in the same order as Tb_MonitoringResults below; a column added
					// to only one table makes the two rows differ in shape.
					cud.execSQL("create table Tb_UpMonitoringResults("
							+ "_id integer primary key autoincrement,"// id
							+ "_time text,"// 返回的当前时间
							+ "_name text,"// 用户名
							+ "_phone text,"// 手机号
							+ "_birth_time_long text,"// 生日
							+ "_ga text,"// 孕周
							+ "_feeding_patterns text,"// 喂养方式
							+ "_accept_phototherapy text,"// 是否接受蓝光治疗
							+ "_bring_forward_discharged text,"// 是否提前出院
							+ "_scalp_hematoma text,"// 是否头皮青肿
							+ "_weight_excessive_decline text,"// 体重是否出现过度下降
							+ "_sex text,"// 性别
							+ "_percutaneous_bilirubin text," + "_tcb text,"// 血清胆红素
							+ "_doctor_id text,"// 医生编号
							+ "_remark text,"// 结果备注
							+ "_doctor_phone text,"// 医生电话
							+ "_doctor_nickname text,"// 医生昵称
							+ "_doctor_headerimg text)");// 医生头像

					cud.close();
				} catch (SQLException se) {
				}
			}
		});
		thread.start();
	}

	// 创建检测结果的数据库
	private void createMonitoringResultsDB() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					MonitoringResultsDatabaseHelper udh = new MonitoringResultsDatabaseHelper(
							MyApplication.getContext());
					SQLiteDatabase cud = udh.getWritableDatabase();
					cud.execSQL("create table Tb_MonitoringResults("
							+ "_id integer primary key autoincrement,"// id
							+ "_time text,"// 返回的当前时间
							+ "_name text,"// 用户名
							+ "_phone text,"// 手机号
							+ "_birth_time_long text,"// 生日
							+ "_ga text,"// 孕周
							+ "_feeding_patterns text,"// 喂养方式
							+ "_accept_phototherapy text,"// 是否接受蓝光治疗
							+ "_bring_forward_discharged text,"// 是否提前出院
							+ "_scalp_hematoma text,"// 是否头皮青肿
							+ "_weight_excessive_decline text,"// 体重是否出现过度下降
							+ "_sex text,"// 性别
							+ "_percutaneous_bilirubin text," + "_tcb text,"// 血清胆红素
							+ "_doctor_id text,"// 医生编号
							+ "_remark text,"// 结果备注
							+ "_doctor_phone text,"// 医生电话
							+ "_doctor_nickname text,"// 医生昵称
							+ "_doctor_headerimg text)");// 医生头像
					cud.close();
				} catch (SQLException se) {
				}
			}
		});
		thread.start();
	}

	// 创建经皮胆红素检测危害值数据库
	private void createTcBDangersDb() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TcBDangersDatabaseHelper udh = new TcBDangersDatabaseHelper(
							MyApplication.getContext());
					SQLiteDatabase cud = udh.getWritableDatabase();
					// Columns come in pairs, a value column and a matching column ending in g, for
					// each of the four zones from C40th to C95th.
					cud.execSQL("create table Tb_TcBDangers("
							+ "_id integer primary key autoincrement,"// id
							+ "_danger text,"// 产房是否有冠脉病等其他高危因素
							+ "_C40th text,"// 低危区
							+ "_C40thg text,"// 低危区图号
							+ "_C40th75th text,"// 低中危区
							+ "_C40th75thg text,"// 低中危区图号
							+ "_C76th95th text,"// 高中危区
							+ "_C76th95thg text,"// 高中危区图号
							+ "_C95th text," + "_C95thg text)");// 高危区图号
					cud.close();
				} catch (SQLException se) {
				}
			}
		});
		thread.start();
	}

	// 创建经皮胆红素检测数据库
	private void createTcBDb() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TcBDatabaseHelper udh = new TcBDatabaseHelper(
							MyApplication.getContext());
					SQLiteDatabase cud = udh.getWritableDatabase();
					// Four data columns: a time plus the 40th, 75th and 95th columns.
					cud.execSQL("create table Tb_TcB("
							+ "_id integer primary key autoincrement,"// id
							+ "_Time text,"// 时间
							+ "_C40th text,"// 40th 图号
							+ "_C75th text," + "_C95th text)");// 95th 图号
					cud.close();
				} catch (SQLException se) {
				}
			}
		});
		thread.start();
	}

	// 创建用户信息数据库
	private void createUserDb() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					UserDatabaseHelper udh = new UserDatabaseHelper(
							MyApplication.getContext());
					SQLiteDatabase cud = udh.getWritableDatabase();
					// On a second START this table already exists, so execSQL throws and the empty
					// catch swallows the exception.
					cud.execSQL("create table Tb_User("
							+ "_id integer primary key autoincrement," + // ID
							"_UserId text,"// 用户ID
							+ "_NickName text,"// 昵称
							+ "_ImageUrl text ,"// 头像信息
							+ "_Phone text," + "_Hospital text,"
							+ "_Departments text)");// 科室
					cud.close();
				} catch (SQLException se) {
				}
			}
		});
		thread.start();
	}

	// 创建sdCard
	private void createSdCard() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The directory is made only when storage is in the MEDIA_MOUNTED state; otherwise
				// the thread ends without creating anything.
				if (Environment.MEDIA_MOUNTED
						.equals(Environment.getExternalStorageState())) {
					File sdcardDir = Environment.getExternalStorageDirectory();
					// For an external root of /storage/emulated/0 this gives
					// /storage/emulated/0/Android/data/medical/.
					String path = sdcardDir.getPath() + "/Android/data/medical/";
					File path1 = new File(path);
					if (!path1.exists()) {
						// mkdirs also creates any missing parent folders; its boolean result is
						// ignored, so a failed create goes unnoticed.
						path1.mkdirs();
					}
				}
			}
		});
		thread.start();
	}
}
