/*
 * Builds the stored form of a new event and appends it to the repository's event list.
 */
package app.events.sync

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Queues a new unsynced event of the person, stored like the health events: type, data, person,
 * the GMT create time and status false.
 */
fun EventRepository.addEvent(person: String, type: Int, data: JSONObject) {
    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
    // GMT keeps create_time independent of the device's time zone.
    format.timeZone = TimeZone.getTimeZone("GMT")
    val event = JSONObject().put("type", type).put("data", data).put("person", person)
        .put("create_time", format.format(Date())).put("status", false)
    // The append and the save run under the repository's lock, so they do not interleave with
    // other code locked on it.
    synchronized(this) {
        getEvents().put(event)
        saveEvents()
    }
}
