/*
 * Opens a link tapped in a chat message in an app that can view that URI, and reports the click as
 * handled.
 */
package com.belretix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.RongIM;

/**
 * 会话界面中点击消息里的链接时，用浏览器打开
 */
public class MyConversationBehaviorListener implements RongIM.ConversationBehaviorListener {

	@Override
	public boolean onMessageLinkClick(Context context, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// Needed when the context passed in is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}
}
