/*
 * Stands in for the Google Mobile Ads SDK's interstitial ad (play-services-ads is not served
 * here). There is no ad service on this machine: every load is reported to the callback, on the
 * main thread, as failed with no fill, so no interstitial ever exists to be shown.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    public static void load(Context context, String adUnitId, AdRequest adRequest,
            InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdFailedToLoad(
                new LoadAdError(AdView.ERROR_CODE_NO_FILL)));
    }

    public abstract void show(Activity activity);
}
