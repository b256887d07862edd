// Stands in for the measurement SDK's location model types (com.zalrobex.utils.location.domain.
// model), which are not in this tree: only the members ApiLocationRepository calls.
package com.zalrobex.utils.location.domain.model

interface WeplanLocation

interface WeplanLocationCallback {
    fun onLatestLocationAvailable(location: WeplanLocation?)
}

interface WeplanLocationResultListener {
    fun onLocationAvailabilityChange(locationAvailable: Boolean)
    fun onLocationResult(location: WeplanLocation)
}

interface WeplanLocationSettings {
    fun toJsonString(): String
}
