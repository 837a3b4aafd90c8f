/*
 * Keeps one current user's name, id and header image in a private SharedPreferences file. Writes
 * run in the background and reads run synchronously into a plain map. A shared, lazily created
 * instance is reached through getInstanse.
 */
package com.obsaren.medical.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obsaren.medical.base.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class RongYunUserSP {

	private static RongYunUserSP instanse;
	private final String USERNAME_STRING = "_username";
	private final String USERID_STRING = "_userId";
	private final String HEADER_IMG = "_img";
	private SharedPreferences sp;
	
	public RongYunUserSP(){
		sp = MyApplication.getContext().getSharedPreferences("_rongyunuserInfo.ini", Context.MODE_PRIVATE);
	}
	
	public static RongYunUserSP getInstanse(){
		if(instanse == null){
			instanse = new RongYunUserSP();
		}
		return instanse;
	}
	
	/**
	 * The write runs on a new thread and this method returns before commit finishes, so a query
	 * made right afterwards can still return the previous values.
	 */
	public void insert(final String username, final String userId, final String img){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Editor editor = sp.edit();
				editor.putString(USERNAME_STRING, username);
				editor.putString(USERID_STRING, userId);
				editor.putString(HEADER_IMG, img);
				editor.commit();
			}
		}).start();
	}
	
	/**
	 * Returns a new map keyed "username", "userId" and "img"; a value that was never stored comes
	 * back as an empty string, not null.
	 */
	public Map<String, String> query(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", sp.getString(USERNAME_STRING, ""));
		map.put("userId", sp.getString(USERID_STRING, ""));
		map.put("img", sp.getString(HEADER_IMG, ""));
		return map;
	}
	
	/**
	 * 清除sp中的数据
	 */
	public void clear(){
		// Unlike insert, clearing commits on the calling thread and removes every key in this
		// preferences file.
		Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}
}
