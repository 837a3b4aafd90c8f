/*
 * Polls the server every 10 seconds for the signed-in user's chat friends and stores each one
 * locally. Start and exit intents become handler messages 3 and 4. A single loop thread launches
 * one friend-list request per pass on a worker thread, and the reply returns to the handler as
 * message 1, which is parsed and saved, or message 2, which is logged. The volatile run flag
 * shared by the handler and the loop ends polling, and a stored user id is required before the
 * loop starts.
 */
package com.obsaren.medical.biz.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obsaren.medical.biz.entity.RongYunUser;
import com.obsaren.medical.db.RongYunUserDB;
import com.obsaren.medical.db.UserSP;
import com.obsaren.medical.http.HttpApiUtils;
import com.obsaren.medical.utils.MyStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class UpDataRongYunService extends Service {

	public static final String EXIT = "com.obsaren.upDataRongYunExit";
	public static final String START = "com.obsaren.upDataRongYunStart";

	/**
	 * Only checked for emptiness; the request itself is keyed by the stored phone.
	 */
	private String userId = "";
	private boolean isFirst = true;
	private volatile boolean isRun = true;
	private Thread loop = null;// 轮询线程

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Flags are reset before dispatch; a null intent throws on getAction and the catch stops the
	 * service. A START soon after EXIT revives a loop that is still sleeping, because isRun
	 * becomes true again and startThreads finds it alive.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			isFirst = true;
			isRun = true;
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
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					String resultString = msg.obj.toString();
					JSONObject jsonObject = new JSONObject(resultString);
					String data = jsonObject.getString("datas");
					// The "[]" check only skips the exact empty text; other empty arrays loop zero
					// times. A bad entry throws into the silent catch, so earlier entries stay
					// saved and later ones are dropped.
					if(!data.equals("[]")){
						JSONArray array = new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = (JSONObject) array.get(i);
							String NickName = object.getString("friend_name");
							String Avatar =  object.getString("friend_img");
							String id = object.getString("friend_phone");
							RongYunUserDB.getInstanse().insertUser(new RongYunUser(id, NickName, Avatar));
						}
					}
				} catch (Exception e) {
				}
				break;
			case 2:
				Log.d("同步好友信息回调", "Msg=2( 错误 )");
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

	protected void startThreads() {
		Log.d("更新用户信息服务", "更新服务已开启");
		userId = UserSP.getInstanse().query().get("userId");
		if (MyStringUtils.isEmpty(userId)) {
			Log.d("更新用户信息服务", "用户ID为空");
			stopSelf();
		} else if (loop == null || !loop.isAlive()) {// 已在轮询时不再开第二个
			loop = new Thread(new Runnable() {
				public void run() {
					// Requests are not awaited, so with 40 s timeouts several can overlap; an
					// interrupted sleep is swallowed, and only isRun ends the loop.
					while (isRun) {
						try {
							GetAccountFriends();
							Thread.sleep(1000 * 10);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			loop.start();
		}
	}
	
	/**
	 * Queries by the stored phone number on a new thread; status 200 sends the body as message 1,
	 * any other status sends message 2, and thrown errors are only printed.
	 */
	private void GetAccountFriends() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> map = UserSP.getInstanse().query();
					List<NameValuePair> parameters = new ArrayList<NameValuePair>();
					parameters.add(new BasicNameValuePair("user_phone", map.get("phone")));
					HttpPost httpPost = new HttpPost(HttpApiUtils.GET_ACCOUNT_FRIENDS);
					HttpEntity requestHttpEntity = new UrlEncodedFormEntity(
							parameters, "UTF-8");
					httpPost.setEntity(requestHttpEntity);
					HttpParams httpParameters = new BasicHttpParams();
					int timeoutConnection = 40000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					int timeoutSocket = 40000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					HttpClient client = new DefaultHttpClient(
							httpParameters);
					HttpResponse response = client.execute(httpPost);
					int resultCode = response.getStatusLine().getStatusCode();
					switch (resultCode) {
					case 200:
						HttpEntity resultHttpEntity = response.getEntity();
						String resultString = EntityUtils
								.toString(resultHttpEntity);
						Message hMsg = handler
								.obtainMessage(1, resultString);
						handler.sendMessage(hMsg);
						break;
					default:
						handler.sendEmptyMessage(2);
						break;
					}
					client.getConnectionManager().shutdown();// 释放这次请求的连接
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The service stops at once, but the loop notices the flag only after its current sleep.
	 */
	protected void stopThreads() {
		Log.d("更新用户信息服务", "更新服务已退出");
		isRun = false;
		stopSelf();
	}
}
