/*
 * Broadcast receiver whose onReceive does nothing, so every delivered intent is ignored.
 */
package com.solroren.update.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UpdatesReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
