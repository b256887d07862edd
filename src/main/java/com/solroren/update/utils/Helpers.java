/*
 * Reports whether the device currently has a connected active network.
 */
package com.solroren.update.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Helpers {

	public static boolean hasNetworkConnectivity(Context context) {
		
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// A missing service yields false rather than a NullPointerException.
		if (connectivityManager == null) return false;
		
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

		// No active network also counts as offline.
		if (networkInfo == null) return false;

    	return networkInfo.isConnected();
	}
}
