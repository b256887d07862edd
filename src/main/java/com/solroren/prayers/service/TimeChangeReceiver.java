/*
 * Decides whether a time-change broadcast is large enough to pass to PrayersManager. It keeps the
 * previous CalendarHelper boot offset in Settings2 and replaces it with the current one on every
 * call. It forwards the broadcast only when the two offsets differ by at least 59 after dividing
 * by 1000, or when nothing was saved yet (-1).
 */
package com.solroren.prayers.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solroren.prayers.PrayersManager;

import app.util2.CalendarHelper;
import app.util2.LogFileManager;

import app.settings.Settings2;

public class TimeChangeReceiver extends BroadcastReceiver {
    public TimeChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFileManager.logDebug ( "TimeChangeReceiver: onReceive(), action = '"+intent.getAction());
        Settings2 s = Settings2.getInstance(context);
        long lastReminderSetTime = s.getReminderSetTime();
        long currentTimeOffsetFromBoot = CalendarHelper.getBootTimeOffset ();
        // The new value is saved before the comparison, so even an ignored broadcast becomes the
        // baseline for the next one.
        s.saveReminderSetTime ( currentTimeOffsetFromBoot );
        if ( lastReminderSetTime != -1 ) {
            // Example: saved 100000 and current 130000 give diff 30, which is below 59, so the
            // broadcast is dropped; a current value of 200000 gives 100 and is forwarded.
            long diff = Math.abs(lastReminderSetTime - currentTimeOffsetFromBoot) / 1000;
            LogFileManager.logDebugFrom ( this, "diff="+diff );
            if ( diff < 59 ) {
                // Small differences are ignored
                return;
            }
        } else {
            LogFileManager.logDebugFrom ( this, "no saved timeDiff");
        }
        PrayersManager pm = PrayersManager.getInstance(context);
        if ( pm != null )
            pm.onTimeChanged(intent);
    }
}
