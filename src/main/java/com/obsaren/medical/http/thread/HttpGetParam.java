/*
 * Sends a GET request, built from a base URL plus URL-encoded query parameters, on its own thread
 * and hands the response text to a named public method of the calling Activity. run() builds the
 * query once, then loops: it sends the query through a client from getNewHttpClient until a status
 * other than -1 arrives, and maps the outcome to a message code. The Handler, bound to the
 * constructing thread, dismisses the optional progress dialog. It then either calls the callback
 * by reflection or shows a retry dialog, whose buttons clear or set the shared isTag flag.
 */
package com.obsaren.medical.http.thread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obsaren.medical.R;
import com.obsaren.medical.constant.LayoutValue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

//执行GET请求

@SuppressLint("HandlerLeak")
public class HttpGetParam extends Thread {

	private String url;
	private Map<String, String> params;
	private Activity act;
	private boolean isDialog;
	private boolean isTag = true;// 判断是否还继续请求网络线程

	private Dialog dialog = null;
	/**
	 * Bound to the Looper of the constructing thread, which must have one, normally the UI thread,
	 * since dialogs are shown from here.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (isDialog) {
				dialog.dismiss();
			}
			isTag = false;
			switch (msg.what) {
			// The callback must be a public method on the activity's class that takes one String,
			// and it is found by the name given to the constructor. Reflection failures are only
			// printed.
			case 1:
				String json = msg.obj.toString();
				try {
					Method m = act.getClass().getMethod(callbackMethod,
							String.class);
					m.invoke(act, json.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Code 3 means any status other than 200, 404 or 500. Code 4 means any exception in
			// run(), not only timeouts.
			case 3:
				showDiaXuanZe("其他异常");
				break;
			case 4:
				showDiaXuanZe("连接服务器超时");
				break;
			case 500:
				showDiaXuanZe("服务器内部异常");
				break;
			case 404:
				showDiaXuanZe("没有找到网页");
				break;
			default:
				break;
			}

			
		}
	};

	private String callbackMethod;

	public HttpGetParam(String url, Map<String, String> params, Activity act,
			boolean isDialog, String callbackMethod) {
		this.url = url;
		this.params = params;
		this.act = act;
		this.isDialog = isDialog;
		this.callbackMethod = callbackMethod;

		// The progress dialog is shown in the constructor, so the object must be created on the UI
		// thread.
		if (isDialog)
			showDia();
	}

	private void showDia() {

		dialog = new Dialog(act, R.style.Theme_Dialog);
		dialog.setCancelable(false);// 设置点击屏幕Dialog不消失
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.myhttpprogressdialog);
		dialog.getWindow().setGravity(Gravity.CENTER);
		window.findViewById(R.id.dialog_http_dismiss).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing isTag ends only later loop passes. An in-flight request still
						// completes and posts its result.
						isTag = false;
						dialog.dismiss();
					}
				});
	}

	// 重写run方法实现网络请求功能

	@Override
	public void run() {
		try {
			StringBuilder builder = new StringBuilder();// 将url和后面的参数拼接起来，用url请求数据
			builder.append(url);// 将url装进去
			// A null map leaves the URL unchanged, while an empty map still adds a lone "?". For
			// {a="x y", b="1"} in that iteration order the result is url?a=x+y&b=1, because
			// URLEncoder turns spaces into '+'. A null key or value makes encode throw, which the
			// outer catch reports as code 4.
			if (params != null) {// 如果参数不为空的话
				builder.append("?"); // 加一个问号放到str后面
				for (Iterator<Map.Entry<String, String>> iterator = params
						.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, String> element = iterator.next();// 取出一个参数
					builder.append(URLEncoder.encode(element.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(element.getValue(), "UTF-8"));// 拼接成key=value（编码后）
					if (iterator.hasNext()) {
						builder.append('&');
					}// 有下一个就继续往后加
				}
			}
			System.out.println(builder.toString());
			// 再根据httpclient中的httpget方法请求
			while (isTag) {
				// Each pass gets a new client and sends the same assembled URL again. Only a
				// status of -1 leaves isTag set and causes another pass.
				HttpClient httpclient = getNewHttpClient();
				HttpGet httpget = new HttpGet(builder.toString());
				HttpResponse response = httpclient.execute(httpget);
				if (response.getStatusLine().getStatusCode() == -1) {

				} else {
					isTag = false;
					int code = response.getStatusLine().getStatusCode();// 获得错误码
					switch (code) {
					case 200:// 请求成功
						// 建立字符串存储返回数据
						StringBuilder sb = new StringBuilder();
						// 建立一个BufferedReader 缓存读取流
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent()));
						// readLine drops line breaks, so a body of several lines arrives joined
						// into one string. Bytes are decoded with the platform default charset.
						String line = reader.readLine();
						while (line != null) {
							sb.append(line);
							line = reader.readLine();
						}
						// 通过handler把数据交给主线程处理
						Message msg = handler.obtainMessage(1, sb.toString());
						handler.sendMessage(msg);
						// The reader is closed after the message is queued. An exception while
						// reading skips the close and posts code 4.
						reader.close();
						break;
					case 404:// 没有找到网页
						handler.sendEmptyMessage(404);
						break;
					case 500:// 内部错误
						handler.sendEmptyMessage(500);
						break;
					default:
						handler.sendEmptyMessage(3);
						break;
					}
				}
				httpclient.getConnectionManager().shutdown();// 释放这次请求的连接
			}
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Builds a client that trusts the device's system certificate store for https on port 443 and
	 * uses plain sockets for http on port 80. It uses HTTP/1.1, UTF-8 content charset and a
	 * thread-safe connection manager. If any step throws, it returns a client with default
	 * settings instead.
	 */
	private static HttpClient getNewHttpClient() {
		try {
			// 系统信任的根证书
			KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
			// The AndroidCAStore needs no stream or password. Loading with nulls fills it from the
			// certificates installed on the device.
			trustStore.load(null, null);

			SSLSocketFactory sf = new SSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			return new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			return new DefaultHttpClient();
		}
	}

	private boolean retrying = false;// 防止多次点击重试导致重复请求

	private void showDiaXuanZe(String s) {
		retrying = false;// 框一出现此条件为假
		dialog = new Dialog(act, R.style.Theme_Dialog);
		dialog.setCancelable(false);// 设置点击屏幕Dialog不消失
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_xuanze);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Integer division gives the width, so a SCREEN_WIDTH of 1080 yields 925.
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH * 6 / 7,
				LayoutParams.WRAP_CONTENT);

		TextView tv_text = (TextView) window
				.findViewById(R.id.dialog_xuanze_text);
		tv_text.setText(s);
		window.findViewById(R.id.dialog_xuanze_no).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						isTag = false;
					}
				});
		Button yes = (Button) window.findViewById(R.id.dialog_xuanze_yes);
		yes.setText("重 试");
		yes.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The retry runs on a new plain Thread that calls run() directly, because this
				// already-started Thread cannot be started a second time.
				isTag = true;// 要重试
				retrying = true;// 重试true
				if (isDialog)
					showDia();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Only a worker that still sees retrying set repeats the request, and it
						// clears the flag first.
						if (retrying) {
							retrying = false;// 点击完毕,设为false
							qixiancheng();
						}

					}
				}).start();
			}
		});
	}

	private void qixiancheng() {
		run();
	}
}
