// 替代品：融云 IM SDK 的 RongIMClient 简单替身，只有连接回调。
package io.rong.imlib;

public class RongIMClient {

	public enum ErrorCode {
		UNKNOWN
	}

	/** 连接回调 **/
	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
