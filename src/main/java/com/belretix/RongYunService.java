/*
 * Keeps an Android service connecting the stored chatId to RongIM, retrying every five seconds on
 * a background thread until a connect succeeds or an exit intent arrives. A START intent reads the
 * chatId and begins the retry loop, and an EXIT intent stops the service. The volatile isRun flag
 * is shared by onStartCommand, the retry thread and the connect callbacks, and clearing it ends
 * the loop.
 */
package com.belretix;

import java.util.Map;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obsaren.medical.db.UserSP;
import com.obsaren.medical.utils.MyStringUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * 融云聊天连接服务
 * 
 */
@SuppressLint("HandlerLeak")
public class RongYunService extends Service {

	public final static String START = "com.obsaren.medical.RongYunLongin";
	public final static String EXIT = "com.obsaren.medical.RongYunExit";
	private String chatId;
	private volatile boolean isRun = true;
	private Thread mRefresh = null;// 重试连接的线程

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Reset on every command so a START after an earlier success or exit can run the loop
			// again.
			isRun = true;
			// A null intent makes this throw, which is caught below and stops the service.
			String action = intent.getAction();
			if (START.equals(action)) {
				startThreads();
			} else if (EXIT.equals(action)) {
				stopThreads();
			}
		} catch (Exception e) {
			stopSelf();
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	protected void startThreads() {
		Log.d("开启聊天服务", "聊天服务开启...");
		Map<String, String> map = UserSP.getInstanse().query();
		chatId = map.get("chatId");
		if (MyStringUtils.isEmpty(chatId)) {
			Log.d("开启聊天服务", "用户名为空");
			stopThreads();
		}  else if (mRefresh == null || !mRefresh.isAlive()) {// 已在重试时不再开第二个（Token 错误时只换用新读的 Token）
			// 每 5 秒重试连接，直到连接成功
			mRefresh = new Thread(new Runnable() {
				@Override
				public void run() {
					// The flag is checked once per attempt, so after it is cleared the thread
					// still finishes its current five-second sleep.
					while (isRun) {
						try {
							startRongYun();
							Thread.sleep(5000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			mRefresh.start();
		}
	}

	private void startRongYun() {
		RongIM.setConversationBehaviorListener(new MyConversationBehaviorListener());
		RongIM.connect(chatId, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				// Rereads chatId from storage; while the retry thread is alive, no second thread
				// starts and the next attempt uses the new value.
				startThreads();// Token 错误
			}
			@Override
			public void onSuccess(String userId) {
				System.out.println("--链接成功--");
				isRun = false;
				stopSelf();
			}
			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				System.out.println("--链接失败--");
			}
		});
	}

	/**
	 * 停止服务
	 */
	protected void stopThreads() {
		Log.d("更新用户信息服务", "更新服务已退出");
		isRun = false;
		stopSelf();
	}

	/**
	 * 设置自己的融云账号头像信息
	 * 
	 * @param userInfo
	 */
	private void refreshUserInfo(UserInfo userInfo) {
		// Both the user info and a known chatId are required; the cache is only written when a
		// RongContext exists.
		if (userInfo == null || chatId == null) {
			throw new IllegalArgumentException();
		}
		if (RongContext.getInstance() != null) {
			RongContext.getInstance().getUserInfoCache().put(userInfo.getUserId(), userInfo);
		}
	}

}
