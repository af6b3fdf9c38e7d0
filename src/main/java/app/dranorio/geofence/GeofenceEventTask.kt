package app.dranorio.geofence

import android.content.Intent
import app.dranorio.DranorioComponent
import app.internal.ComponentLocator
import app.utils.Duration
import app.utils.log.LogManager
import co.brimevio.plus.dranorio.geofence.GeofenceException
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.messaging.ParcelParseException
import java.util.concurrent.TimeUnit
import o.e.a.b.g.e

/**
 * Every exception, including a missing dranorio component, is logged and swallowed at the end,
 * so a failure never reaches the caller.
 */
class GeofenceEventTask(private val intent: Intent) : () -> Unit {
    override fun invoke() {
        try {
            val dranorioComponent = ComponentLocator.getComponent(DranorioComponent::class.java)
                ?: throw ComponentNotAvailableException("dranorio")
            val geofenceEvent = e.a(intent)

            // An error code of -1 means the event carries no error
            if (geofenceEvent.a != -1) {
                LogManager.error("Dranorio", "Geofence",
                    "Error received in geofence service: ${geofenceEvent.a}")
                return
            }

            // Any exception other than ParcelParseException ends this loop, so the rest of the
            // event's geofences go unhandled.
            geofenceEvent.b.forEach {
                val geofencingStore = dranorioComponent.geofenceStore()
                val id = it.m()
                val data = geofencingStore.geofences[id]
                if (data == null) {
                    LogManager.exception("Dranorio", "Geofence",
                        GeofenceException("Geofence triggered but geofence data is missing"),
                        "Id" to id)
                    geofencingStore.removeGeofence(id)
                    return@forEach
                }

                // Get current time
                val now: Duration = Duration(System.currentTimeMillis(), TimeUnit.MILLISECONDS)
                val lastTrigger = geofencingStore.lastTriggerTimes[id]

                // Check for rate limit
                if (data.rateLimit != null &&
                    lastTrigger != null &&
                    now.minus(lastTrigger) < data.rateLimit) {

                    LogManager.warning("Dranorio", "Geofence",
                        "Geofence triggered but will be prevented due to rate limit.",
                        "Id" to id)
                    return@forEach
                }

                val triggerCount = geofencingStore.triggerCounts[id] ?: 0
                // A negative limit counts as no limit.
                val triggerLimit = data.triggerLimit?.takeIf { it >= 0 }

                // Should remove if we have a trigger limit and count is exceeded
                if (triggerLimit != null && triggerCount >= triggerLimit) {
                    geofencingStore.removeGeofence(id)
                    if (triggerCount >= triggerLimit) {
                        LogManager.warning("Dranorio", "Geofence",
                            "Geofence triggered but it's trigger limit has been reached.",
                            "Id" to id)
                        return@forEach
                    }
                }

                // Update last trigger and trigger count values
                geofencingStore.triggerCounts[id] = triggerCount + 1
                geofencingStore.lastTriggerTimes[id] = now

                LogManager.info("Dranorio", "Geofence",
                    "Geofence has been triggered", "Id" to id, "Count" to triggerCount + 1)

                try {
                    geofencingStore.messageDispatcher.dispatch(data.data, data.dataType)
                } catch (e: ParcelParseException) {
                    LogManager.exceptionWithMessage("Dranorio", "Geofence",
                        "Could not parse geofence content", e)
                }
            }

        } catch (t: Exception) {
            LogManager.exception("Dranorio", "Geofence", t)
        }
    }
}
