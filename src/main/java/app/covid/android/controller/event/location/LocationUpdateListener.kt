/*
 * Feeds each location fix from the platform into LocationService and into the local event store.
 */
package app.covid.android.controller.event.location

import android.location.Location
import android.location.LocationListener
import app.account.api.AccountManager
import app.events.sync.EventRepository
import app.events.sync.addEvent
import ir.prividex.android.controller.event.service.LocationService
import org.json.JSONObject

/**
 * LocationService's location listener: keeps the fix as the service's last location and records
 * it as a location service event (type 5) of the primary person.
 */
class LocationUpdateListener(private val service: LocationService) : LocationListener {
    override fun onLocationChanged(location: Location) {
        // Stored before the person check, so the service keeps the latest fix even when there is
        // no primary person and nothing is recorded.
        service.lastLocation = location
        AccountManager.getPrimaryPerson()?.let {
            EventRepository.instance.addEvent(it.id, 5, JSONObject().put("latitude", location.latitude).put("longitude", location.longitude))
        }
    }
}
