/*
 * Sends a form-encoded POST on a background thread and hands the outcome back on the thread that
 * built the object. The constructor may show a progress dialog, run() performs the request and
 * posts a result code to the handler, and the handler dismisses that dialog and then either calls
 * a named public method on the activity with the response body or opens a retry dialog. The isTag
 * flag is shared by run(), the handler and the dialog buttons. A retry reruns run() on a fresh
 * thread rather than restarting this one.
 */
package com.obsaren.medical.http.thread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obsaren.medical.R;
import com.obsaren.medical.constant.LayoutValue;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

@SuppressLint("HandlerLeak")
public class HttpPostParam extends Thread
{
	private String url;
	private List<NameValuePair> parameters;
	private Activity act;
	private String callbackMethod;
	/**
	 * When true, a progress dialog is opened in the constructor and the handler dismisses the
	 * current dialog before acting on any result.
	 */
	private boolean isDia;

	/**
	 * Read by run() before each attempt; cleared by the handler, the cancel button and the status
	 * branch, and set again by the retry button.
	 */
	private boolean isTag = true;// 是否继续链接
	private Dialog dialog = null;

	/**
	 * Created during field initialisation with the no-argument constructor, so it binds to the
	 * Looper of the thread that constructs this object; that thread must have one, and the dialogs
	 * and the callback then run there.
	 */
	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			if (isDia)
			{
				dialog.dismiss();
			}
			isTag = false;
			switch (msg.what)
			{
			case 1:// 返回正常数据
				try
				{
					String data = msg.obj.toString();
					Log.v("网络请求返回数据", data);
					// getMethod only finds public methods, so the callback must be a public method
					// of the activity's class, or one it inherits, taking one String; a missing
					// method or one that throws is logged here and no error dialog follows.
					Method method = act.getClass().getMethod(callbackMethod,
							String.class);
					method.invoke(act, data.toString());
				} catch (Exception e)
				{
					Log.v("网络请求json解析", "网络请求回调解析异常");
					e.printStackTrace();
				}
				break;
			case 404: // 没有找到网页
				showDiaXuanZe("没有找到网页");
				break;
			case 500:// 服务器内部异常
				showDiaXuanZe("服务器内部异常");
				break;
			case 3:// 其他异常
				showDiaXuanZe("其他异常");
				break;
			case 4:// 连接超时
				showDiaXuanZe("连接服务器超时");
				break;
			}
		}
	};

	/**
	 * Must be called on the UI thread when isDia is true, because showDia() builds and shows a
	 * Dialog immediately; call start() afterwards to send the request.
	 */
	public HttpPostParam(String url, List<NameValuePair> parameters,
			Activity act, boolean isDia, String callbackMethod)
	{
		this.url = url;
		this.parameters = parameters;
		this.act = act;
		this.callbackMethod = callbackMethod;
		this.isDia = isDia;
		if (isDia)
		{
			showDia();
		}
		Log.v("链接====", url + "" + parameters);
	}

	private void showDia()
	{
		try
		{
			dialog = new Dialog(act, R.style.Theme_Dialog);
			dialog.setCancelable(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.myhttpprogressdialog);
			dialog.getWindow().setGravity(Gravity.CENTER);
			// Cancel only stops further attempts: a request already inside execute() still
			// completes and posts its result to the handler.
			window.findViewById(R.id.dialog_http_dismiss).setOnClickListener(
					new OnClickListener()
					{
						@Override
						public void onClick(View arg0)
						{
							isTag = false;
							dialog.dismiss();
						}
					});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void run()
	{
		try
		{
			// Because the status branch clears isTag, the body repeats only when that branch is
			// skipped; 200, 404, 500 or any other code ends the loop after one attempt.
			while (isTag)
			{
				HttpPost request = new HttpPost(url);
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8);
				request.setEntity(entity);
				HttpParams httpParameters = new BasicHttpParams();
				// 设置连接超时和 Socket 超时
				int timeoutConnection = 30000;
				// 30000 ms gives 30 seconds both to establish the connection and between reads on
				// the socket.
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				int timeoutSocket = 30000;
				HttpConnectionParams
						.setSoTimeout(httpParameters, timeoutSocket);
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = client.execute(request);
				if (httpResponse.getStatusLine().getStatusCode() != -1)
				{
					isTag = false;
					int responseCode = httpResponse.getStatusLine().getStatusCode();
					Log.v("网络请求返回码", responseCode + "");
					switch (responseCode)
					{
					case HttpURLConnection.HTTP_OK:
						HttpEntity entityResponse = httpResponse.getEntity();
						String jsonContent = EntityUtils
								.toString(entityResponse);
						Message msg = handler.obtainMessage(1, jsonContent);
						handler.sendMessage(msg);
						break;
					// 未找到
					case 404:
						handler.sendEmptyMessage(404);
						break;
					case 500:
						System.out.println("回调方法:" + callbackMethod);
						handler.sendEmptyMessage(500);
						break;
					// Codes other than 200, 404 and 500, for example 302 or 403, are reported as
					// message 3.
					default:
						handler.sendEmptyMessage(3);
						break;

					}
				}
				client.getConnectionManager().shutdown();// 释放这次请求的连接
			}
		} catch (Exception e)
		{
			// Every exception, not only a timeout, ends the loop and is reported as message 4,
			// which the handler shows as the connection-timeout retry dialog.
			e.printStackTrace();
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Replaces whatever dialog is current, including the progress dialog, with a message box 30
	 * narrower than LayoutValue.SCREEN_WIDTH; its button dismisses it and clears the field.
	 */
	public void showMessage(String message)
	{
		try
		{
			if (dialog != null)
			{
				dialog.dismiss();
				dialog = null;
			}
			dialog = new Dialog(act, R.style.Theme_Dialog);
			dialog.setCancelable(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_message);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.getWindow().setLayout(
					LayoutValue.SCREEN_WIDTH - 30,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv_text = (TextView) window
					.findViewById(R.id.dialog_message_text);
			tv_text.setText(message);
			window.findViewById(R.id.dialog_message_btn).setOnClickListener(
					new OnClickListener()
					{

						@Override
						public void onClick(View arg0)
						{
							dialog.dismiss();
							dialog = null;
						}
					});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Set by the retry button and checked and cleared by the thread it spawns, so that thread
	 * reruns the request only while the flag is still set.
	 */
	private boolean retrying = false;

	private void showDiaXuanZe(String message)
	{
		try
		{
			retrying = false;
			dialog = new Dialog(act, R.style.Theme_Dialog);
			dialog.setCancelable(false);
			dialog.show();
			Window window = dialog.getWindow();
			window.setContentView(R.layout.dialog_xuanze);
			dialog.getWindow().setGravity(Gravity.CENTER);
			// Width is six sevenths of the screen width with integer division, e.g. 1080 * 6 / 7 =
			// 6480 / 7 = 925.
			dialog.getWindow().setLayout(
					LayoutValue.SCREEN_WIDTH * 6 / 7,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView tv_text = (TextView) window
					.findViewById(R.id.dialog_xuanze_text);
			tv_text.setText(message);
			window.findViewById(R.id.dialog_xuanze_no).setOnClickListener(
					new OnClickListener()
					{

						@Override
						public void onClick(View arg0)
						{
							dialog.dismiss();
							isTag = false;
						}
					});
			Button button = (Button) window.findViewById(R.id.dialog_xuanze_yes);
			button.setText("重 试");
			button.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					dialog.dismiss();
					isTag = true;
					retrying = true;
					if (isDia)
					{
						showDia();
					}
					// run() is called on a new plain thread because a Thread that has already been
					// started cannot be started again; the same handler, fields and flags are
					// reused.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							if (retrying)
							{
								retrying = false;
								qixiancheng();
							}
						}
					}).start();
				}
			});
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void qixiancheng()
	{
		run();
	}
}
