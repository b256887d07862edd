/*
 * Handles each received broadcast by passing its intent to the PrayersManager singleton's
 * network-state handler, running that call on a new background-priority WorkerThread rather than
 * on the receiver's calling thread.
 */
package com.solroren.prayers.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.Process;

import com.solroren.prayers.PrayersManager;
import com.solroren.prayers.WorkerThread;
import com.solroren.update.utils.Logger;

public class NetworkStateChangeReceiver
    extends BroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    String action = intent.getAction();
    Logger.d("NetworkStateChangeReceiver: onReceive(), action = '" + action + "' " + intent.toString());

    // A new worker is created for every broadcast; its message handler is empty because the work
    // is handed over as a Runnable instead.
    final WorkerThread mNetworkStateHandlerThread = new WorkerThread("PrayersManager_WorkerThread", Process.THREAD_PRIORITY_BACKGROUND) {
      @Override
      public void onHandleMessage(Message msg) {
      }
    };

    mNetworkStateHandlerThread.startNormalWorker(new Runnable() {
      @Override
      public void run() {
        // context and intent are final so this Runnable can capture them.
        PrayersManager.getInstance(context).onNetworkStateChanged(intent);
      }
      
    });
    
  }
}
