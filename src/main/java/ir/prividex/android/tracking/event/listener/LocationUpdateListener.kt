/*
 * Each fix flows first into BackgroundService's shared static fields, then into the event
 * repository, then to whatever callback the service holds. With no primary person the event is
 * skipped, but the fields and the callback still update.
 */
package ir.prividex.android.tracking.event.listener

import android.location.Location
import android.location.LocationListener
import app.account.api.AccountManager
import app.events.sync.EventRepository
import app.events.sync.addEvent
import ir.prividex.android.controller.event.service.BackgroundService
import org.json.JSONObject

/**
 * BackgroundService's location listener: keeps the last two fixes, records each fix as a location
 * service event (type 6) of the primary person and runs the service's location callback.
 */
class LocationUpdateListener : LocationListener {
    override fun onLocationChanged(location: Location) {
        // Shifts before overwriting, so previousLocation gets the old last fix.
        BackgroundService.previousLocation = BackgroundService.lastLocation
        BackgroundService.lastLocation = location
        AccountManager.getPrimaryPerson()?.let {
            // The event data holds only latitude and longitude.
            EventRepository.instance.addEvent(it.id, 6, JSONObject().put("latitude", location.latitude).put("longitude", location.longitude))
        }
        BackgroundService.locationCallback?.run()
    }
}
