package com.torlanix.base.helper

import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.torlanix.TorlaNixApp

/** A position on the earth. */
class NyLocation(private val latitude: Double, private val longitude: Double) {
    fun getLatitude() = latitude

    fun getLongitude() = longitude
}

/** Told each new position while location updates run. */
interface ILocationCallback {
    fun onLocationChanged(location: NyLocation)
}

/** The device's position from its location providers, once the location permission is given. */
class NyLocationManagerV2(private val permissionHelper: PermissionHelperV2, private val callback: ILocationCallback) {
    private val manager = TorlaNixApp.getAppContext().getSystemService(LocationManager::class.java)
    private val listener = LocationListener { callback.onLocationChanged(it.toNyLocation()) }
    private var last: Location? = null

    fun hasLocationPermission() = permissionHelper.isGranted(*PermissionHelperV2.getForegroundLocationPermission())

    /** Starts updates from every enabled provider (nothing without the permission). */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        if (!hasLocationPermission()) return
        manager.getProviders(true).forEach { provider ->
            manager.getLastKnownLocation(provider)?.let { if (last == null || it.time > last!!.time) last = it }
            manager.requestLocationUpdates(provider, 10_000L, 50f, listener, Looper.getMainLooper())
        }
    }

    fun stopLocationUpdates() = manager.removeUpdates(listener)

    /** The last known position; (0, 0) before the first fix. */
    fun getLocation(): NyLocation = last?.toNyLocation() ?: NyLocation(0.0, 0.0)

    private fun Location.toNyLocation() = NyLocation(latitude, longitude).also { last = this }
}
