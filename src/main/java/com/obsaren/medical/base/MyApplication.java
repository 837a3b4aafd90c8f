/*
 * Process-wide state created once at startup. onCreate publishes the instance and application
 * context through static getters, stores the screen size in LayoutValue and starts the image
 * loader with default settings. Other code registers activities here in one of two ways: in a list
 * that exitApp finishes together, or under a name so each can be closed alone. This class also
 * keeps the login flag, token and real name in memory only.
 */
package com.obsaren.medical.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obsaren.medical.constant.LayoutValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局Application：管理Activity、登录状态，初始化屏幕尺寸与图片加载
 */
public class MyApplication extends Application {

	private static MyApplication instanse;
	private static Context context;

	// 所有打开的Activity，退出时一起关闭
	private List<Activity> activities = new ArrayList<Activity>();
	// 需要单独关闭的Activity
	private Map<String, Activity> destoryActivities = new HashMap<String, Activity>();

	private boolean login = false;// 是否登录
	private String token = "";// 登录用户ID
	private String rname = "";// 真实姓名

	@Override
	public void onCreate() {
		super.onCreate();
		// The static getters return null until these two lines run.
		instanse = this;
		context = getApplicationContext();
		// 屏幕尺寸
		DisplayMetrics dm = getResources().getDisplayMetrics();
		LayoutValue.SCREEN_WIDTH = dm.widthPixels;
		LayoutValue.SCREEN_HEIGHT = dm.heightPixels;
		// 图片加载
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	public static MyApplication getInstanse() {
		return instanse;
	}

	public static Context getContext() {
		return context;
	}

	/** 添加Activity **/
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭所有Activity **/
	public void exitApp() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Activities leave the list only here, so it holds every registered activity until exit,
		// whether or not it has already finished.
		activities.clear();
	}

	/** 添加需要单独关闭的Activity **/
	public void addDestoryActivity(Activity activity, String name) {
		// A second activity under the same name replaces the first in the map without finishing
		// it.
		destoryActivities.put(name, activity);
	}

	/** 关闭指定的Activity **/
	public void destoryActivity(String name) {
		// Because of remove, a repeated call with the same name finds nothing and does nothing.
		Activity activity = destoryActivities.remove(name);
		if (activity != null) {
			activity.finish();
		}
	}

	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String getToken() {
		return token == null ? "" : token;// 退出登录时置为 null
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRname() {
		return rname;
	}

	public void setRname(String rname) {
		this.rname = rname;
	}
}
