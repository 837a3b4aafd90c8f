package com.obsaren.medical.http;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.obsaren.medical.http.thread.HttpFragmentPostNoParam;
import com.obsaren.medical.http.thread.HttpFragmentPostParam;
import com.obsaren.medical.http.thread.HttpGetNoParam;
import com.obsaren.medical.http.thread.HttpGetParam;
import com.obsaren.medical.http.thread.HttpPostNoParam;
import com.obsaren.medical.http.thread.HttpPostParam;
import com.obsaren.medical.http.thread.HttprequestVersion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HttpManager {
	/***
	 * @param url
	 *            网络请求URL
	 * @param parameters
	 *            网络请求参数
	 * @param act
	 *            传调用网络请求活动
	 * @param isDialog
	 *            是否显示dialog
	 * @param callbackMethod
	 *            网络请求回调函数
	 */
	public static void requestPostParam(String url,
			List<NameValuePair> parameters, Activity act, boolean isDialog,
			String callbackMethod) {
		if (TextUtils.isEmpty(url) || act == null
				|| TextUtils.isEmpty(callbackMethod)) {
			return;
		}
		HttpPostParam httpPosts = new HttpPostParam(url, parameters, act,
				isDialog, callbackMethod);
		httpPosts.start();
	}

	/**
	 * @param url
	 *            网络请求URL
	 * @param parameters
	 *            网络请求参数
	 * @param act
	 *            传调用网络请求活动
	 * @param isDialog
	 *            是否显示dialog
	 * @param callbackMethod
	 *            网络请求回调函数
	 */
	public static void requestGetParam(String url, Map<String, String> parameters,
			Activity act, boolean isDialog, String callbackMethod) {
		if (TextUtils.isEmpty(url) || act == null
				|| TextUtils.isEmpty(callbackMethod)) {
			return;
		}
		HttpGetParam httpGets = new HttpGetParam(url, parameters, act, isDialog,
				callbackMethod);
		httpGets.start();
	}
	/**
	 * @param url
	 *            网络请求URL
	 * @param act
	 *            传调用网络请求活动
	 * @param isDialog
	 *            是否显示dialog
	 * @param callbackMethod
	 *            网络请求回调函数
	 */
	public static void requestGetNoParam(String url, Activity act,
			boolean isDialog, String callbackMethod) {
		if (TextUtils.isEmpty(url) || act == null
				|| TextUtils.isEmpty(callbackMethod)) {
			return;
		}
		HttpGetNoParam httpGet = new HttpGetNoParam(url, act, isDialog,
				callbackMethod);
		httpGet.start();
	}

	/***
	 * Fragment中的无参数Post网络请求
	 * 
	 * @param url
	 *            网络请求URL
	 * @param fragment
	 *            传调用网络请求fragment
	 * @param isDialog
	 *            是否显示dialog
	 * @param callbackMethod
	 *            网络请求回调函数
	 */
	public static void requestFragmentPostNoParam(String url,
			Fragment fragment, boolean isDialog, String callbackMethod) {
		if (TextUtils.isEmpty(url) || fragment == null
				|| TextUtils.isEmpty(callbackMethod)) {
			return;
		}
		HttpFragmentPostNoParam httpPost = new HttpFragmentPostNoParam(url,
				fragment, isDialog, callbackMethod);
		httpPost.start();
	}

	/***
	 * Fragment中的带参数Post网络请求
	 * 
	 * @param url
	 *            网络请求URL
	 * @param parameters
	 *            网络请求参数
	 * @param fragment
	 *            传调用网络请求活动
	 * @param isDialog
	 *            是否显示dialog
	 * @param callbackMethod
	 *            网络请求回调函数
	 */
	public static void requestFragmentPostParam(String url,
			List<NameValuePair> parameters, Fragment fragment,
			boolean isDialog, String callbackMethod) {
		if (TextUtils.isEmpty(url) || fragment == null
				|| TextUtils.isEmpty(callbackMethod)) {
			return;
		}
		HttpFragmentPostParam httpPosts = new HttpFragmentPostParam(url,
				parameters, fragment, isDialog, callbackMethod);
		httpPosts.start();
	}

	/***
	 * Activity中的无参数Post网络请求
	 * 
	 * @param url
	 *            网络请求URL
	 * @param act
	 *            传调用网络请求活动
	 * @param isDialog
	 *            是否显示dialog
	 * @param callbackMethod
	 *            网络请求回调函数
	 */
	public static void requestPostNoParam(String url, Activity act,
			boolean isDialog, String callbackMethod) {
		if (TextUtils.isEmpty(url) || act == null
				|| TextUtils.isEmpty(callbackMethod)) {
			return;
		}
		HttpPostNoParam httpPost = new HttpPostNoParam(url, act, isDialog,
				callbackMethod);
		httpPost.start();
	}

	/** 版本更新接口 **/
	public static void requestVersion(Activity act, String callbackMethod) {
		if (act == null) {
			return;
		}
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("appid", HttpApiUtils.APPID_STRING));
		parameters.add(new BasicNameValuePair("type", "android"));
		HttprequestVersion httpPost = new HttprequestVersion(HttpApiUtils.GETBanben,
				parameters, act, true, callbackMethod);
		httpPost.start();
	}

}
