/*
 * Sends a POST with no body to a fixed URL on its own thread and hands the response text to a
 * named public method of the calling Activity. The constructor can show a progress dialog. run()
 * sends the request and turns the outcome into a message code. The Handler then dismisses the
 * dialog and either calls the callback or opens a retry dialog. All of them share the isTag flag,
 * which keeps the request loop going; the dialog buttons clear it to stop or set it to retry.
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

import java.io.IOException;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

//执行无参数的POST请求

@SuppressLint("HandlerLeak")
public class HttpGetNoParam extends Thread {

	private String url;
	private Activity act;
	private boolean isDialog;
	private boolean isTag = true;// 判断是否还继续请求网络线程

	private Dialog dialog = null;
	/**
	 * Created in a field initializer, so it is bound to the Looper of the thread that builds this
	 * object. That thread must have a Looper, normally the UI thread, because this handler also
	 * shows dialogs.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (isDialog) {
				dialog.dismiss();
			}
			isTag = false;
			switch (msg.what) {
			// Code 1 carries the body string. The callback is looked up by name as a public method
			// taking one String, so a name "onData" needs public void onData(String) on the
			// activity's class. Lookup or invocation failures are only printed.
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
			// Codes 3, 4, 500 and 404 come from run(): 3 for any other status, 4 for an
			// IOException. Each opens the retry dialog with its text.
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

	public HttpGetNoParam(String url, Activity act, boolean isDialog,
			String callbackMethod) {
		this.url = url;
		this.act = act;
		this.callbackMethod = callbackMethod;
		this.isDialog = isDialog;

		// The dialog is shown before the thread starts, so the constructor must be called on the
		// UI thread.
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
						// This only stops further loop passes. A request already in flight still
						// finishes, and its message is still handled.
						isTag = false;
						dialog.dismiss();
					}
				});
	}

	@Override
	public void run() {
		try {
			// The loop repeats only while responses have status -1, because any other status
			// clears isTag. An IOException ends it and posts code 4.
			while (isTag) {
				HttpPost request = new HttpPost(url);
				HttpParams httpParams = new BasicHttpParams();
				// The connect and read timeouts are both 30000 ms, so a silent server gives an
				// IOException after 30 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 30000);
				HttpClient httpClient = new DefaultHttpClient(httpParams);

				HttpResponse response = httpClient.execute(request);
				if (response.getStatusLine().getStatusCode() == -1) {

				} else {
					isTag = false;
					int code = response.getStatusLine().getStatusCode();// 获得错误码
					switch (code) {
					case 200:// 请求成功
						HttpEntity entity = response.getEntity();// 拿到返回的HttpEntity
						String result = EntityUtils.toString(entity);// 获得字符串数据

						Message msg = new Message();// 创建消息对象
						msg.obj = result;
						msg.what = 1;// 标志是正常信息
						handler.sendMessage(msg); // 向Handler发送消息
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
				httpClient.getConnectionManager().shutdown();// 释放这次请求的连接
			}
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(4);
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
		// The width is six sevenths of SCREEN_WIDTH using integer division, so 1080 gives 6480 / 7
		// = 925.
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
				// The retry runs on a fresh plain Thread that calls run() through qixiancheng,
				// because a Thread object that has already been started cannot be started again.
				isTag = true;// 要重试
				retrying = true;// 重试true
				if (isDialog)
					showDia();
				new Thread(new Runnable() {

					@Override
					public void run() {
						// The first worker that sees retrying set clears it, so only that worker
						// repeats the request.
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
