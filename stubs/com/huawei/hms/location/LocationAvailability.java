/*
 * Stand-in for Huawei's com.huawei.hms.location.LocationAvailability (HMS location, not served);
 * the client stand-in reports no availability changes.
 */
package com.huawei.hms.location;

public class LocationAvailability {
    public boolean isLocationAvailable() {
        return true;
    }
}
