// Stands in for the measurement SDK's location client types (com.zalrobex.utils.location.
// repository.datasource), which are not in this tree: only the members ApiLocationRepository calls.
package com.zalrobex.utils.location.repository.datasource

import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings

interface ClientPermissionChecker {
    fun hasLocationPermission(): Boolean
}

interface ApiLocationCallback<T> {
    fun onLocationAvailabilityChange(locationAvailable: Boolean)
    fun onLocationResult(location: WeplanLocation)
}

interface ApiLocationClient<T> {
    fun getClientTag(): String
    fun getLastLocation(): WeplanLocation?
    fun getLastLocation(callback: WeplanLocationCallback)
    fun isLocationAvailable(): Boolean
    fun requestLocationUpdates(settings: WeplanLocationSettings, callback: ApiLocationCallback<T>)
    fun removeLocationUpdates(callback: ApiLocationCallback<T>)
}

interface LocationSettingsDataSource<T> {
    fun get(): T
    fun update(settings: T)
}
