// Stands in for the measurement SDK's location repository type (com.zalrobex.utils.location.domain),
// which is not in this tree: only the members ApiLocationRepository implements.
package com.zalrobex.utils.location.domain

import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultListener
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings

interface WeplanLocationRepository {
    fun getClientTag(): String
    fun getCurrentSettings(): WeplanLocationSettings
    fun getLastLocation(): WeplanLocation?
    fun getLastLocation(callback: WeplanLocationCallback)
    fun isLocationAvailable(): Boolean
    fun addLocationListener(listener: WeplanLocationResultListener)
    fun removeListener(listener: WeplanLocationResultListener)
    fun transferTo(locationRepository: WeplanLocationRepository)
    fun updateSettings(settings: WeplanLocationSettings)
}
