/*
 * Stand-in for Huawei Mobile Services' com.huawei.hms.api.HuaweiApiAvailability (HMS base, not
 * served). The location stand-ins in com.huawei.hms.location hand on to Android's
 * LocationManager, so the services count as available wherever a LocationManager exists.
 */
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 (success) when the device has a LocationManager, else 1 (services missing). */
    public int isHuaweiMobileServicesAvailable(Context context) {
        return context.getSystemService(Context.LOCATION_SERVICE) != null ? 0 : 1;
    }
}
