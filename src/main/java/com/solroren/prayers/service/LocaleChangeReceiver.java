/*
 * Calls LanguageUtils.resetLocales when the system reports a locale change; every broadcast
 * reaching this receiver is logged first.
 */
package com.solroren.prayers.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util2.LogFileManager;

import com.solroren.utils.LanguageUtils;

public class LocaleChangeReceiver extends BroadcastReceiver {
    public LocaleChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFileManager.logDebug ( "LocaleReceiver: onReceive(), action = '"+intent.getAction());
        // The action is checked because any other intent delivered here must only be logged.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            LanguageUtils.resetLocales();
        }
    }
}
