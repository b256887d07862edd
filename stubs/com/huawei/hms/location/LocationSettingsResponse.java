/* Stand-in for Huawei's com.huawei.hms.location.LocationSettingsResponse (HMS location, not served). */
package com.huawei.hms.location;

public class LocationSettingsResponse {
}
