/*
 * Holds the one location state that the pages share. requestLocation gets the manager and
 * registers a listener. Every fix, whether it is the last known one or a later update, goes
 * through found. found stores the fix, moves the map when initMap has set mapFocus, and runs the
 * caller's callback. A later requestLocation swaps the old listener for a new one, so only the
 * latest callback keeps getting fixes.
 */
package ir.prividex.android.helper

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * The device's location for the pages: the last fix and then updates from the location manager,
 * once the location permission is granted.
 */
object LocationHelper {
    /**
     * Set by requestLocation. The map's move handler uses it to stop the updates.
     */
    var locationManager: LocationManager? = null
    /**
     * The single listener of the latest requestLocation. It is removed before a new one is
     * registered.
     */
    var locationListener: LocationListener? = null
    /**
     * The latest fix, or the map's focal point once the user has moved the map. It stays null
     * until either happens.
     */
    var currentLocation: Location? = null

    /** Moves the map that initMap set up to a new fix. */
    var mapFocus: ((Location) -> Unit)? = null

    /**
     * Without the permission, asks for it only when getPermissions is set, and returns. With it,
     * takes the last known fix and listens for updates; callback runs on each fix.
     */
    @SuppressLint("MissingPermission")
    fun requestLocation(activity: Activity, getPermissions: Boolean, callback: Runnable) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (getPermissions) {
                // Request code 1 comes back to the activity's onRequestPermissionsResult. No fix
                // is taken until requestLocation runs again with the permission granted.
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
            }
            return
        }
        val manager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The last known GPS fix comes first, and the network one is used only when GPS has none.
        // With neither, the callback waits for the first update.
        locationManager = manager
        (manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            ?: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))?.let { found(it, callback) }
        // Drops the listener of an earlier call, so repeated calls leave one registration and
        // earlier callbacks stop getting fixes.
        locationListener?.let { manager.removeUpdates(it) }
        val listener = LocationListener { found(it, callback) }
        locationListener = listener
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            // a provider the device lacks throws; the other one still listens
            try {
                // Asks for a fix every 1000 ms with no minimum distance. With both providers
                // working, each of them calls found, so callback runs for fixes from both.
                manager.requestLocationUpdates(provider, 1000L, 0f, listener)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * currentLocation is set before mapFocus and callback run, so both of them already read the
     * new fix there.
     */
    private fun found(location: Location, callback: Runnable) {
        currentLocation = location
        mapFocus?.invoke(location)
        callback.run()
    }

    /** Opens the system settings where the user switches location on. */
    fun enableLocation(activity: Activity) {
        // Starts the settings screen as a plain activity, not for a result, so no answer comes
        // back here.
        activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
    }
}
