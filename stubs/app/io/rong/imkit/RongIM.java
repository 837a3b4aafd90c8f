// 替代品：融云 IM SDK（io.rong.imkit.RongIM）的简单替身，只有本应用调用的成员；不连接任何聊天服务器。
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	private static final RongIM instance = new RongIM();
	private static UserInfoProvider userInfoProvider;
	private static ConversationBehaviorListener behaviorListener;
	private static String currentToken;

	/** 用户信息提供者 **/
	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	/** 会话界面的操作监听 **/
	public interface ConversationBehaviorListener {
		boolean onMessageLinkClick(Context context, String link);
	}

	public static RongIM getInstance() {
		return instance;
	}

	/** 用 token 连接：空 token 视为错误，否则连接成功，用户ID即 token **/
	public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
		// Unlike the SDK, which connects over the network and reports later, this stub calls back
		// at once on the caller's thread.
		if (token == null || token.length() == 0) {
			callback.onTokenIncorrect();
		} else {
			currentToken = token;
			callback.onSuccess(token);
		}
		return instance;
	}

	public static String getCurrentToken() {
		return currentToken;
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		// isCacheUserInfo is ignored here.
		userInfoProvider = provider;
	}

	public static void setConversationBehaviorListener(ConversationBehaviorListener listener) {
		behaviorListener = listener;
	}

	public static ConversationBehaviorListener getConversationBehaviorListener() {
		return behaviorListener;
	}

	/**
	 * Does nothing here; the SDK uses this flag to attach sender info to outgoing messages.
	 */
	public void setMessageAttachedUserInfo(boolean state) {
	}

	/** 打开单聊：对方信息经提供者存入缓存，再打开会话界面 **/
	public void startPrivateChat(Context context, String targetUserId, String title) {
		if (userInfoProvider != null) {
			UserInfo info = userInfoProvider.getUserInfo(targetUserId);
			if (info != null) {
				RongContext.getInstance().getUserInfoCache().put(targetUserId, info);
			}
		}
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
				.appendPath("private").appendQueryParameter("targetId", targetUserId)
				.appendQueryParameter("title", title).build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/** 打开会话列表 **/
	public void startConversationList(Context context) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversationlist").build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
