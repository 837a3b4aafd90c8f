/*
 * Sends one form-encoded HTTP POST for a Fragment on a background thread and hands the outcome
 * back to the thread that created it. run() encodes the parameter list as a UTF-8 form body and
 * posts it with 30-second timeouts. It maps the reply to a handler message: 1 carrying the body
 * for 200, 404, 500, 3 for any other status and 4 for any exception. The handler closes the
 * progress dialog if one was requested, then either calls the fragment's public callback by
 * reflection or offers a retry dialog. Retry shows progress again and runs the same run() body on
 * a new thread, reading the same shared fields.
 */
package com.obsaren.medical.http.thread;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.obsaren.medical.R;
import com.obsaren.medical.constant.LayoutValue;

import java.lang.reflect.Method;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/***
 * Fragment网络请求（含参数）
 */
@SuppressLint("HandlerLeak")
public class HttpFragmentPostParam extends Thread {
	private String url;
	/**
	 * Sent as the form body on every pass, including retries, so the same list is encoded again
	 * each time.
	 */
	private List<NameValuePair> parameters;
	private Fragment fragment;
	private String callbackMethod;
	/**
	 * Keeps the loop in run() going. A received response, the progress dialog's cancel button, a
	 * handled message or the retry dialog's no button clear it; the retry button sets it again.
	 */
	private boolean isTag = true;
	/**
	 * One reference shared by the progress, message and retry dialogs; each new dialog replaces
	 * the previous one here.
	 */
	private Dialog dialog = null;
	/**
	 * Copy of isDialog, read later by the handler and by the retry button.
	 */
	private boolean isDia;

	/***
	 * 带参数的网络请求
	 * 
	 * @param url
	 *            网络请求URL
	 * @param parameters
	 *            网络请求参数
	 * @param fragment
	 *            传调用网络请求Fragment
	 * @param isDialog
	 *            是否显示dialog
	 * @param callbackMethod
	 *            网络请求回调函数
	 */
	public HttpFragmentPostParam(String url, List<NameValuePair> parameters,
			Fragment fragment, boolean isDialog, String callbackMethod) {
		this.url = url;
		this.parameters = parameters;
		this.fragment = fragment;
		this.callbackMethod = callbackMethod;
		isDia = isDialog;
		// Because the progress dialog is built here, the object has to be constructed on the UI
		// thread and before start().
		if (isDialog) {
			showDia();
		}
	}
	/**
	 * 显示网络请求进度dialog
	 */
	private void showDia() {
		dialog = new Dialog(fragment.getActivity(), R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.myhttpprogressdialog);
		dialog.getWindow().setGravity(Gravity.CENTER);
		window.findViewById(R.id.dialog_http_dismiss).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Stops only later loop passes; a request in progress still finishes and
						// its result is still posted to the handler.
						isTag = false;
						dialog.dismiss();
					}
				});

	}

	@Override
	public void run() {
		try {
			while (isTag) {
				HttpPost httpPost = new HttpPost(url);
				// With UTF-8 encoding, non-ASCII values such as Chinese text are percent-encoded
				// as UTF-8 bytes.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						parameters, "UTF-8");
				httpPost.setEntity(entity);
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
				// The client waits 30000 ms for connecting and 30000 ms between reads; a timeout
				// throws and becomes message 4.
				HttpConnectionParams.setSoTimeout(httpParameters, 30000);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse response = client.execute(httpPost);
				// Any received status clears isTag, so one run() call sends the request once.
				if (response.getStatusLine().getStatusCode() != -1) {
					isTag = false;
					int code = response.getStatusLine().getStatusCode();
					Log.v("网络请求返回码", "" + code);
					switch (code) {
					case 200:
						// 获取返回数据
						HttpEntity enty = response.getEntity();
						String str = EntityUtils.toString(enty);
						Message message = handler.obtainMessage(1, str);
						handler.sendMessage(message);
						break;
					case 404:
						handler.sendEmptyMessage(404);
						break;
					case 500:
						handler.sendEmptyMessage(500);
						break;
					default:
						handler.sendEmptyMessage(3);
						break;
					}
				}

				// A new client is made on each pass, so its connection manager is shut down here.
				client.getConnectionManager().shutdown();// 释放这次请求的连接
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Encoding errors, connection failures, timeouts and body-read failures all end here
			// as code 4.
			handler.sendEmptyMessage(4);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isDia) {
				dialog.dismiss();
			}
			isTag = false;
			switch (msg.what) {
			case 500:
				showDiaXuanZe("服务器内部异常");
				break;
			case 404:
				showDiaXuanZe("没有找到网页");
				break;
			case 1:
				try {
					String string = msg.obj.toString();
					Log.v("网络请求返回数据", string);
					Method method = fragment.getClass().getMethod(
							callbackMethod, String.class);
					method.invoke(fragment, string.toString());
				} catch (Exception e) {
					Log.v("网络请求json解析", "网络请求回调异常");
					e.printStackTrace();
				}
				break;
			case 4:
				showDiaXuanZe("连接服务器超时");
				break;
			case 3:
				showDiaXuanZe("其他异常");
				break;
			default:
				break;
			}

		}

	};

	/**
	 * 显示提示信息dialog
	 * 
	 * @param messages
	 *            提示内容
	 */
	public void showMessage(String messages) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(fragment.getActivity(), R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_message);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// The dialog is 30 pixels narrower than the screen, e.g. 720 becomes 690.
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH - 30,
				LayoutParams.WRAP_CONTENT);

		TextView tv_text = (TextView) window
				.findViewById(R.id.dialog_message_text);
		tv_text.setText(messages);
		window.findViewById(R.id.dialog_message_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = null;
					}
				});
	}

	/**
	 * One-shot token: the retry click sets it and the retry thread clears it before calling run(),
	 * so each click runs the request at most once.
	 */
	private boolean retrying = false;

	private void showDiaXuanZe(String message) {
		// getActivity() is null once the fragment is detached, so no dialog is shown then.
		if (fragment.getActivity() == null) {// 已离开界面，不再弹框
			return;
		}
		retrying = false;
		dialog = new Dialog(fragment.getActivity(), R.style.Theme_Dialog);
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_xuanze);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// Integer division, e.g. 720 * 6 / 7 = 4320 / 7 = 617.
		dialog.getWindow().setLayout(LayoutValue.SCREEN_WIDTH * 6 / 7,
				LayoutParams.WRAP_CONTENT);
		TextView tv_text = (TextView) window
				.findViewById(R.id.dialog_xuanze_text);
		tv_text.setText(message);
		window.findViewById(R.id.dialog_xuanze_no).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						isTag = false;
					}
				});
		Button button = (Button) window.findViewById(R.id.dialog_xuanze_yes);
		button.setText("重 试");
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// isTag must be true before run() is entered again, otherwise the loop would end
				// at once.
				isTag = true;
				retrying = true;
				if (isDia) {
					showDia();
				}
				// A Thread can be started only once, so the retry executes run() on a separate new
				// thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						if (retrying) {
							retrying = false;
							qixiancheng();
						}
					}
				}).start();

			}
		});
	}

	/**
	 * Runs the request body synchronously on whichever thread calls it.
	 */
	private void qixiancheng() {
		this.run();
	}
}
