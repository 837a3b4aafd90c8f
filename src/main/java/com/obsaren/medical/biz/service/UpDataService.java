/*
 * Periodically uploads locally cached measurement results to a server. START and EXIT intents
 * become Handler messages 3 and 4, which start or stop a polling thread. Every ten seconds that
 * thread reads all cached rows, serializes them into a JSON array string and posts it with the
 * token from a new worker thread. A 200 reply goes back to the Handler with the uploaded records,
 * which deletes just those rows when the server reports success. The list, upList, loop and isRun
 * fields are the state shared between these steps.
 */
package com.obsaren.medical.biz.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.android.NetIsWorkUtils;
import com.obsaren.medical.base.MyApplication;
import com.obsaren.medical.biz.entity.ComputedResult;
import com.obsaren.medical.db.UpMonitoringResultsDB;
import com.obsaren.medical.http.HttpApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 上传结果信息的服务
 * 
 */
@SuppressLint("HandlerLeak")
public class UpDataService extends Service {
	/**
	 * Action strings that onStartCommand compares against the incoming intent's action; any other
	 * action is ignored.
	 */
	public static final String START = "com.obsaren.updataStart";
	public static final String EXIT = "com.obsaren.updataExit";
	/**
	 * Replaced by a fresh database query on every polling round, so it only ever holds the latest
	 * snapshot.
	 */
	private List<ComputedResult> list = new ArrayList<ComputedResult>();// 测量结果集合
	private StringBuilder upList = null;// 上传的测量
	private Thread loop = null;// 轮询线程
	/**
	 * Volatile so the polling thread sees the false written by stopThreads and leaves its while
	 * loop.
	 */
	private volatile boolean isRun = true;// 轮询是否继续
	/**
	 * Message codes: 1 carries the response body in obj and the sent records under "upload"; 2
	 * marks a non-200 status; 3 starts polling; 4 stops it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// 得到返回数据
					String str = msg.obj.toString();
					Log.d("上传结果信息服务网络请求返回数据", str);
					JSONObject json = new JSONObject(str);// json对象
					// Only this exact message text triggers deletion; any other reply, or a
					// missing "message" key (which throws into the catch), keeps the rows cached
					// for the next round.
					if (json.getString("message").equals("保存成功")) {
						// 只删这次上传的（上传时新存的留到下次）
						for (ComputedResult result : msg.getData().<ComputedResult>getParcelableArrayList("upload")) {
							// Rows are removed by their time value, so the deleted rows are the
							// ones that were sent, not whatever the cache holds now.
							UpMonitoringResultsDB.getInstanse().deleteInfo(result.getTime());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Log.d("上传结果用户信息回调", "Msg=2( 错误 )");
				break;
			case 3:
				startThreads();
				break;
			case 4:
				stopThreads();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		flags = START_STICKY;
		try {
			// A null intent throws here, and the catch then stops the service.
			String action = intent.getAction();
			if (START.equals(action)) {
				handler.sendEmptyMessage(3);
			} else if (EXIT.equals(action)) {
				handler.sendEmptyMessage(4);
			}
		} catch (Exception e) {
			stopSelf();
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// 起一个线程查询上传结果
	private void upMonitoringResults() {
		// Without a network or a token this round is skipped; the loop tries again after its
		// ten-second sleep.
		if (!NetIsWorkUtils.isNetworkAvailable(MyApplication.getContext())) {
			System.out.println("没网~~~~~~~~~~~~~~~~~~~~~·");
			return;
		}
		if (MyApplication.getInstanse().getToken().equals("")) {
			System.out.println("没有token不能上传~~~~~~~~");
			return;
		}
		list = UpMonitoringResultsDB.getInstanse().querylist();
		// An empty cache returns early, so no request is sent.
		if (list.size() > 0) {// 有缓存
			upList = new StringBuilder();
			upList.append("[");

			for (int i = 0; i < list.size(); i++) {
				ComputedResult result = list.get(i);
				upList.append("{");
				upList.append("\"name\":");
				// Every value goes through JSONObject.quote, which escapes it and wraps it in
				// quotes, so each field, doctor_id included, is sent as a JSON string.
				upList.append(JSONObject.quote(result.getName()));
				upList.append(",");
				upList.append("\"phone\":");
				upList.append(JSONObject.quote(result.getPhone()));
				upList.append(",");
				upList.append("\"birth_time_long\":");
				upList.append(JSONObject.quote(result.getBirth_time_long()));
				upList.append(",");
				upList.append("\"ga\":");
				upList.append(JSONObject.quote(result.getGa()));
				upList.append(",");
				upList.append("\"feeding_patterns\":");
				upList.append(JSONObject.quote(result.getFeeding_patterns()));
				upList.append(",");
				upList.append("\"accept_phototherapy\":");
				upList.append(JSONObject.quote(result.getAccept_phototherapy()));
				upList.append(",");
				upList.append("\"bring_forward_discharged\":");
				upList.append(JSONObject.quote(result.getBring_forward_discharged()));
				upList.append(",");
				upList.append("\"scalp_hematoma\":");
				upList.append(JSONObject.quote(result.getScalp_hematoma()));
				upList.append(",");
				upList.append("\"weight_excessive_decline\":");
				upList.append(JSONObject.quote(result.getWeight_excessive_decline()));
				upList.append(",");
				upList.append("\"sex\":");
				upList.append(JSONObject.quote(result.getSex()));
				upList.append(",");
				upList.append("\"percutaneous_bilirubin\":");
				upList.append(JSONObject.quote(result.getPercutaneous_bilirubin()));
				upList.append(",");
				upList.append("\"tcb\":");
				upList.append(JSONObject.quote(result.getTcb()));
				upList.append(",");
				upList.append("\"remark\":");
				upList.append(JSONObject.quote(result.getRemark()));
				upList.append(",");
				upList.append("\"time\":");
				upList.append(JSONObject.quote(result.getTime()));
				upList.append(",");
				upList.append("\"doctor_id\":");
				upList.append(JSONObject.quote(MyApplication.getInstanse().getToken()));
				upList.append("}");
				// A comma goes only between objects; with two records the result is [{...},{...}],
				// with no comma after the last.
				if (i != list.size() - 1) {
					upList.append(",");
				}

			}

			upList.append("]");
			System.out.println("上传数据============" + upList);
		} else {
			return;
		}
		// 这次上传的测量与数据（下一轮会换掉 list 与 upList）
		final ArrayList<ComputedResult> upload = new ArrayList<ComputedResult>(list);
		final String values = upList.toString();
		// The polling loop does not wait for this thread, so a slow upload can still be running
		// when the next round starts.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("上传结果信息服务", "正在上传结果信息...");
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					// 创建要传输的参数
					parameters.add(new BasicNameValuePair("doctorid",
							MyApplication.getInstanse().getToken()));
					parameters.add(new BasicNameValuePair("values", values));

					// The request is form-encoded in UTF-8, with the JSON array carried as a
					// single field named values.
					HttpPost request = new HttpPost(HttpApiUtils.UPMonitoringResultsList);
					HttpEntity entity = new UrlEncodedFormEntity(parameters,
							"UTF-8");
					request.setEntity(entity);
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is
					// established.
					int timeoutConnection = 40000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 40000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					HttpClient httpClient = new DefaultHttpClient(httpParameters);
					// 使用DefaultHttpClient发送请求
					HttpResponse httpResponse = httpClient.execute(request);
					int stateCode = httpResponse.getStatusLine().getStatusCode();
					Log.d("上传结果信息服务网络请求返回码", stateCode + "");
					// Only status 200 passes the body on for deletion; any other code sends
					// message 2, which only logs.
					switch (stateCode) {
					case 200:
						// 得到应答的字符串，这也是一个JSON格式保存的数据
						HttpEntity httpEntity = httpResponse.getEntity();
						String retSrc = EntityUtils.toString(httpEntity);
						Message ms = handler.obtainMessage(1, retSrc);
						ms.getData().putParcelableArrayList("upload", upload);
						handler.sendMessage(ms);
						break;
					default:
						handler.sendEmptyMessage(2);
						break;
					}
					httpClient.getConnectionManager().shutdown();// 释放这次请求的连接
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	protected void startThreads() {
		Log.d("上传结果信息服务", "上传结果服务已开启");
		// This guard means repeated START intents never create a second polling thread.
		if (loop != null && loop.isAlive()) {// 已在轮询，不再开第二个
			return;
		}
		isRun = true;
		loop = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRun) {
					try {
						upMonitoringResults();
						// Exceptions are caught inside the loop, so a failing round doesn't end
						// polling.
						Thread.sleep(10 * 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		loop.start();
	}

	protected void stopThreads() {
		Log.d("上传结果信息服务", "上传结果服务已退出");
		// The loop ends only after its current sleep finishes, and upload threads already started
		// are not interrupted.
		isRun = false;
		stopSelf();
	}
}
