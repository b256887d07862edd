/*
 * Forwards the boot broadcast to the shared PrayersManager, which does the work of restarting; the
 * action and the full intent are logged first.
 */
package com.solroren.prayers.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroren.prayers.PrayersManager;

import app.util2.LogFileManager;

public class BootReceiver extends BroadcastReceiver {
    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFileManager.logDebug ( "BootReceiver: onReceive(), action = '"+intent.getAction()+"' "+intent);
        PrayersManager pm = PrayersManager.getInstance(context);
        // getInstance can yield null, and the broadcast is then dropped.
        if ( pm != null )
            pm.onBootCompleted ( context, intent );
    }
}
