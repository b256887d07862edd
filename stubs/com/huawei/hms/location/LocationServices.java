/*
 * Stand-in for Huawei's com.huawei.hms.location.LocationServices (HMS location, not served): its
 * clients hand on to Android's LocationManager.
 */
package com.huawei.hms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
