/*
 * Base activity that applies the app's locale to its context and forwards a private screen-update
 * broadcast to subclasses. The receiver is registered in onCreate and unregistered in onDestroy,
 * so each subclass gets onUpdateView calls for as long as the activity exists, including while it
 * is paused.
 */
package com.solroren.prayers.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solroren.utils.LanguageUtils;

public abstract class BaseActivity extends AppCompatActivity {
  public static final String ACTION_UPDATE_SCREEN = "com.solroren.prayers.action_UPDATE_SCREEN";

  /**
   * Registered without a handler, so onReceive runs on the main thread and onUpdateView may touch
   * views directly.
   */
  private final BroadcastReceiver m_UpdateScreenReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      onUpdateView(intent);
    }
  };

  @Override
  protected void attachBaseContext(Context newBase) {
    // The locale has to be applied to the context before super attaches it, so that resources
    // loaded later use that locale.
    super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // On API 33 and later RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside the
    // app. Older versions use the two-argument call.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(m_UpdateScreenReceiver,
      new IntentFilter(ACTION_UPDATE_SCREEN), RECEIVER_NOT_EXPORTED);
    else registerReceiver(m_UpdateScreenReceiver, new IntentFilter(ACTION_UPDATE_SCREEN));
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
    // Swallowing it keeps onDestroy from failing.
    try {
      unregisterReceiver(m_UpdateScreenReceiver);
    } catch (IllegalArgumentException ex) {
      // Ignore
    }
  }

  /**
   * Receives the ACTION_UPDATE_SCREEN intent unchanged, so subclasses can read its extras.
   */
  protected abstract void onUpdateView(Intent intent);
}
