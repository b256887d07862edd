/*
 * Serves location through an ApiLocationClient behind the WeplanLocationRepository interface,
 * checking location permission (delegated to the injected checker) before every client call.
 * Settings are read from a data source once and cached, and updateSettings replaces both the
 * stored and the cached copy. Many result listeners share one client subscription through a single
 * fan-out callback. Adding the first listener starts updates, removing the last stops them, and a
 * settings change with active listeners restarts them.
 */
package com.zalrobex.utils.location.repository

import android.annotation.SuppressLint
import com.zalrobex.utils.async.doAsync
import com.zalrobex.utils.async.uiThread
import com.zalrobex.utils.location.domain.WeplanLocationRepository
import com.zalrobex.utils.location.domain.model.WeplanLocation
import com.zalrobex.utils.location.domain.model.WeplanLocationCallback
import com.zalrobex.utils.location.domain.model.WeplanLocationResultListener
import com.zalrobex.utils.location.domain.model.WeplanLocationSettings
import com.zalrobex.utils.location.repository.datasource.ApiLocationCallback
import com.zalrobex.utils.location.repository.datasource.ApiLocationClient
import com.zalrobex.utils.location.repository.datasource.ClientPermissionChecker
import com.zalrobex.utils.location.repository.datasource.LocationSettingsDataSource
import com.zalrobex.utils.logger.Logger

class ApiLocationRepository<T>(
    permissionChecker: ClientPermissionChecker,
    private val client: ApiLocationClient<T>,
    private val locationSettingsDataSource: LocationSettingsDataSource<WeplanLocationSettings>
) : WeplanLocationRepository, ClientPermissionChecker by permissionChecker {

    /**
     * Stays null until the first read, is filled from the data source, and is overwritten by
     * updateSettings.
     */
    private var cachedSettings: WeplanLocationSettings? = null

    override fun getClientTag(): String = client.getClientTag()

    @Synchronized
    override fun getCurrentSettings(): WeplanLocationSettings {
        return cachedSettings ?: locationSettingsDataSource.get().also {
            cachedSettings = it
        }
    }

    override fun getLastLocation(): WeplanLocation? {
        if (!hasLocationPermission()) return null

        return client.getLastLocation()
    }

    override fun getLastLocation(callback: WeplanLocationCallback) {
        // Without permission the callback still gets an answer, immediately and as null, and the
        // client is never touched.
        if (!hasLocationPermission()) {
            callback.onLatestLocationAvailable(null)
            return
        }

        client.getLastLocation(callback)
    }

    override fun isLocationAvailable(): Boolean {
        if (!hasLocationPermission()) return false

        return client.isLocationAvailable()
    }

    /**
     * Holds every registered listener; the single locationCallback forwards each client event to
     * all of them.
     */
    private val listeners: MutableList<WeplanLocationResultListener> by lazy {
        ArrayList<WeplanLocationResultListener>()
    }

    // Forwards the client's location events to every registered listener
    private val locationCallback: ApiLocationCallback<T> by lazy {
        object : ApiLocationCallback<T> {
            override fun onLocationAvailabilityChange(locationAvailable: Boolean) {
                listeners.forEach { it.onLocationAvailabilityChange(locationAvailable) }
            }

            override fun onLocationResult(location: WeplanLocation) {
                listeners.forEach { it.onLocationResult(location) }
            }
        }
    }

    @SuppressLint("MissingPermission")
    override fun addLocationListener(listener: WeplanLocationResultListener) {
        // Without permission the listener is dropped silently and no updates are requested.
        if (!hasLocationPermission()) return

        listeners.add(listener)

        // Updates are requested only when the list grows from zero to one. Settings are read in
        // the background, then the request is made on the UI thread. Adding the same listener
        // twice leaves two entries, so that listener gets every event twice.
        if (listeners.size == 1) {
            doAsync {
                val currentLocationSettings = getCurrentSettings()
                Logger.tag("ProfiledLocation").info("Requesting Location updates (first)")
                uiThread {
                    client.requestLocationUpdates(currentLocationSettings, locationCallback)
                }
            }
        }
    }

    override fun removeListener(listener: WeplanLocationResultListener) {
        // Removes one occurrence; when the list ends up empty, the client subscription is stopped.
        // This also happens when the listener was never registered.
        listeners.remove(listener)

        if (listeners.isEmpty()) {
            client.removeLocationUpdates(locationCallback)
        }
    }

    override fun transferTo(locationRepository: WeplanLocationRepository) {
        // Each listener goes through the target's own addLocationListener, so the target's
        // permission check applies. Afterwards this repository keeps no listeners and stops its
        // own updates.
        listeners.forEach {
            locationRepository.addLocationListener(it)
        }
        listeners.clear()
        client.removeLocationUpdates(locationCallback)
    }

    @SuppressLint("MissingPermission")
    override fun updateSettings(settings: WeplanLocationSettings) {
        // Persisting first and then caching means getCurrentSettings returns the new value without
        // reloading it.
        locationSettingsDataSource.update(settings)
        cachedSettings = settings

        // Restarts only when updates are active: the old request is removed, then a new one is
        // posted to the UI thread with the freshly cached settings.
        if (hasLocationPermission() && listeners.isNotEmpty()) {
            client.removeLocationUpdates(locationCallback)
            Logger.tag("ProfiledLocation").info("Requesting Location updates (settings)")
            Logger.tag("ProfiledLocation").info("Setting ${settings}")
            doAsync {
                uiThread {
                    client.requestLocationUpdates(getCurrentSettings(), locationCallback)
                }
            }
        }

        Logger.info("Updating LocationSettings to: ${settings.toJsonString()}")
    }
}
