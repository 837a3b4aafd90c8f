/*
 * Keeps a user's name, id, header image, phone, real name and chat id in a private
 * SharedPreferences file, reached through one lazily created instance. Writes commit on new
 * threads and return at once, so a query made just after a write may still see the earlier values.
 * query and clear run on the caller's thread.
 */
package com.obsaren.medical.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsaren.medical.base.MyApplication;

import java.util.HashMap;
import java.util.Map;

public class UserSP {

    private static UserSP instanse = null;
    private SharedPreferences sp = null;

    //用户名 密码（不保存） 登录ID  头像  电话 真实姓名 chatId
    private final String USERNAME_STRING = "_username";
    /**
     * Key for the password, which insert removes instead of writing.
     */
    private final String PASSWORD_STRING = "_passwrod";
    private final String USERID_STRING = "_userId";
    private final String HEADER_IMG = "_headerimg";
    private final String PHONE = "_phone";
    private final String RNAME = "_rname";
    private final String CHATID = "_chatId";


    public UserSP() {
        sp = MyApplication.getContext().getSharedPreferences("_medicalUserInfo.ini",
                Context.MODE_PRIVATE);
    }

    public static UserSP getInstanse() {
        if (instanse == null) {
            instanse = new UserSP();
        }
        return instanse;
    }

    public void insert(final String username, final String passwrod, final String userId, final String headerimg, final String phone, final String rname, final String chatId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(USERNAME_STRING, username);
                editor.remove(PASSWORD_STRING);// 密码不保存在本机
                editor.putString(USERID_STRING, userId);
                editor.putString(HEADER_IMG, headerimg);
                editor.putString(PHONE, phone);
                editor.putString(RNAME, rname);
                editor.putString(CHATID, chatId);
                // commit writes synchronously, so it blocks only this worker thread and not the
                // caller.
                editor.commit();
            }
        }).start();
    }

    /**
     * Changes only the chat id and leaves the other stored values as they are.
     */
    public void insertchatid(final String chatId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(CHATID, chatId);
                editor.commit();
            }
        }).start();
    }

    /**
     * Missing keys read as empty strings, so an empty file yields seven empty values. The password
     * entry reads empty after any insert because insert removes that key.
     */
    public Map<String, String> query() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", sp.getString(USERNAME_STRING, ""));
        map.put("passwrod", sp.getString(PASSWORD_STRING, ""));
        map.put("userId", sp.getString(USERID_STRING, ""));
        map.put("headerimg", sp.getString(HEADER_IMG, ""));
        map.put("phone", sp.getString(PHONE, ""));
        map.put("rname", sp.getString(RNAME, ""));
        map.put("chatId", sp.getString(CHATID, ""));
        return map;

    }

    /**
     * 清除
     */
    public void clear() {
        // Removes every key in the file at once, on the caller's thread.
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

}
