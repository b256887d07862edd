/* Stand-in for Huawei's com.huawei.hms.location.LocationCallback (HMS location, not served). */
package com.huawei.hms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }
}
