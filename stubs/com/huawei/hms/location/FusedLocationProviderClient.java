/*
 * Stand-in for Huawei's com.huawei.hms.location.FusedLocationProviderClient (HMS location, not
 * served). It hands on to Android's LocationManager: updates come from the GPS provider for
 * high-accuracy requests and from the network provider otherwise, the last location is the
 * newest one any enabled provider knows.
 */
package com.huawei.hms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager locationManager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        String provider = request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // Each fix arrives as a one-location result, and onLocationAvailability is never called,
        // unlike HMS, which reports availability changes.
        LocationListener listener = location ->
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        try {
            // setInterval is ignored: the fastest interval becomes Android's minimum time between
            // updates, with no minimum distance, whereas HMS treats the interval as the preferred
            // rate.
            locationManager.requestLocationUpdates(provider, request.getFastestInterval(), 0, listener, looper);
        } catch (SecurityException | IllegalArgumentException e) {
            return Tasks.fromException(e);
        }
        listeners.put(callback, listener);
        return Tasks.fromResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.fromResult(null);
    }

    public Task<Location> getLastLocation() {
        Location last = null;
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            }
        } catch (SecurityException e) {
            return Tasks.fromException(e);
        }
        return Tasks.fromResult(last);
    }
}
