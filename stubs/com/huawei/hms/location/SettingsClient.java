/*
 * Stand-in for Huawei's com.huawei.hms.location.SettingsClient (HMS location, not served): the
 * settings are satisfied when Android's location setting is on.
 */
package com.huawei.hms.location;

import android.content.Context;
import android.location.LocationManager;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

public class SettingsClient {
    private final LocationManager locationManager;

    SettingsClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        if (locationManager.isLocationEnabled()) {
            return Tasks.fromResult(new LocationSettingsResponse());
        }
        return Tasks.fromException(new Exception("Location is turned off"));
    }
}
