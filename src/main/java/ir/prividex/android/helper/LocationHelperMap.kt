/*
 * Adds the map wiring to LocationHelper. It installs mapFocus, which found calls on every fix, and
 * a move listener that ends the updates and keeps the map's focal point as currentLocation. A fix
 * that is already known is shown at once.
 */
package ir.prividex.android.helper

import android.location.Location
import org.belrotro.core.LngLat
import org.belrotro.ui.MapEventListener
import org.belrotro.ui.MapView

/**
 * Shows the current location on the map (Iran as a whole until a fix is known) and follows new fixes. When the user
 * moves the map, its focal point becomes the current location and new fixes no longer replace it; the my-location
 * button asks for fixes again.
 */
fun LocationHelper.initMap(map: MapView) {
    // Moves to zoom 15 with half-second animations. It replaces any mapFocus left from an earlier
    // map.
    mapFocus = {
        map.setFocalPointPosition(LngLat(it.longitude, it.latitude), 0.5f)
        map.setZoom(15f, 0.5f)
    }
    val location = currentLocation
    if (location != null) {
        mapFocus?.invoke(location)
    } else {
        // Longitude 53.5, latitude 35.0 at zoom 4.5, moved with no animation.
        map.setFocalPointPosition(LngLat(53.5, 35.0), 0f)
        map.setZoom(4.5f, 0f)
    }
    map.setMapEventListener(object : MapEventListener() {
        override fun onMapMoved() {
            locationListener?.let { locationManager?.removeUpdates(it) }
            // x is read as the longitude and y as the latitude, matching the LngLat built above.
            currentLocation = Location("map").apply {
                longitude = map.focalPointPosition.x
                latitude = map.focalPointPosition.y
            }
        }
    })
}
