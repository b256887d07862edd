/*
 * Keeps a single process-wide LayoutManager that init must create before getInstance is used;
 * getInstance throws IllegalStateException until then.
 */
package com.solroren.prayers.ui;

import android.content.Context;

import com.solroren.update.utils.Logger;

public class LayoutManager {
  
  private static LayoutManager sInstance  = null;

  public static LayoutManager getInstance() throws IllegalStateException {
    if (sInstance == null) {
      throw new IllegalStateException("LayoutManager is uninitialized.");
    }
    return sInstance;
  }
  
  public static void init(Context context) {
    Logger.v("LayoutManager: init(),");
    if (sInstance != null) {
      Logger.i("LayoutManager: init(), already initialized.");
    }
    // A repeated init still replaces the existing instance; the check above only logs.
    sInstance = new LayoutManager(context);
  }
  
  private LayoutManager( Context context) {
    
  }

}
