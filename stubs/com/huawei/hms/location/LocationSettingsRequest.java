/*
 * Stand-in for Huawei's com.huawei.hms.location.LocationSettingsRequest (HMS location, not
 * served); the settings stand-in checks only Android's location setting, so it keeps nothing.
 */
package com.huawei.hms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean alwaysShow) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
