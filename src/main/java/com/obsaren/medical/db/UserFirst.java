/*
 * Keeps a single first-login flag in a private SharedPreferences file, reached through a lazily
 * created shared instance.
 */
package com.obsaren.medical.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.obsaren.medical.base.MyApplication;

/**
 * 用户第一次登陆的弹框
 */

public class UserFirst {
    private static UserFirst instanse = null;
    private SharedPreferences sp = null;

    public UserFirst() {
        sp = MyApplication.getContext().getSharedPreferences("medicalUserFirst.ini",
                Context.MODE_PRIVATE);
    }

    public static UserFirst getInstanse() {
        if (instanse == null) {
            instanse = new UserFirst();
        }
        return instanse;
    }

    //插入是否第一次登陆
    public void insert(boolean isFirst) {
        // commit writes to disk synchronously on the calling thread before it returns.
        sp.edit().putBoolean("FIRST", isFirst).commit();
    }

    //是否第一次登陆
    public boolean query() {
        // Returns true until insert has stored a value, so a fresh install counts as a first
        // login.
        return sp.getBoolean("FIRST", true);
    }


}
