/*
 * Stands in for the Google Mobile Ads SDK's load error (play-services-ads is not served here).
 */
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
