/*
 * Stands in for the Google Mobile Ads SDK's banner size (play-services-ads is not served here).
 * An anchored adaptive banner is as wide as asked and 50 dp high.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, 50);
    }
}
