// Stand-in for com.google.android.gms.location (fused location provider): its host, Google Play
// services, can't be had here, so the real client never delivers a location. This one hands on to
// Android's LocationManager: the newest last known fix, and updates from one provider, up to
// numUpdates of them.
package com.google.android.gms.location

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object LocationServices {
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}

class FusedLocationProviderClient internal constructor(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, android.location.LocationListener>()

    val lastLocation: Task<Location>
        get() = Tasks.forResult<Location>(locationManager.getProviders(true)
                .mapNotNull { locationManager.getLastKnownLocation(it) }
                .maxByOrNull { it.time })

    /**
     * Returns nothing in this stub, whereas the real client returns a Task.
     */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?) {
        val provider =
            if (request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY &&
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            ) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        removeLocationUpdates(callback)
        var updates = 0
        val listener = object : android.location.LocationListener {
            override fun onLocationChanged(location: Location) {
                if (++updates >= request.numUpdates) removeLocationUpdates(callback)
                callback.onLocationResult(LocationResult(location))
            }
        }
        listeners[callback] = listener
        locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, looper ?: Looper.getMainLooper())
    }

    fun removeLocationUpdates(callback: LocationCallback) {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
    }
}

class LocationRequest {
    var priority = 0
    var interval = 0L
    /**
     * Stored but never read in this stub, whereas the real client uses it to limit how often
     * updates arrive.
     */
    var fastestInterval = 0L
    var numUpdates = Int.MAX_VALUE

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
    }
}

class LocationResult(val lastLocation: Location)

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult?) {}
}

interface LocationListener {
    fun onLocationChanged(location: Location?)
}
