package ir.prividex.android.helper

import org.belrotro.core.LngLat
import org.belrotro.ui.MapView

/** Shows the current location on the map (Iran as a whole until a fix is known) and follows new fixes. */
fun LocationHelper.initMap(map: MapView) {
    mapFocus = {
        map.setFocalPointPosition(LngLat(it.longitude, it.latitude), 0.5f)
        map.setZoom(15f, 0.5f)
    }
    val location = currentLocation
    if (location != null) {
        mapFocus?.invoke(location)
    } else {
        map.setFocalPointPosition(LngLat(53.5, 35.0), 0f)
        map.setZoom(4.5f, 0f)
    }
}
