/*
 * Finishes the receiving Activity on any broadcast; the cast means this receiver must be
 * registered with an Activity context.
 */
package com.obsaren.medical.biz.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActivityFinishSeceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		((Activity)context).finish();
	}

}
