/*
 * Stands in for the Google Mobile Ads SDK's ad request (play-services-ads is not served here).
 * No request ever leaves the device, so the network extras are not kept.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
