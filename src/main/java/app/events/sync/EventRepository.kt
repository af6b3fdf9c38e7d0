/*
 * Keeps a locally stored list of health events as a JSON array in the "events.db" shared
 * preferences, caches it in memory, and uploads pending events in one bulk POST. trySync checks
 * the health feature toggle and a minimum interval, collects events created before the current
 * time whose status is false, and posts them. SyncCallback then marks those events as synced and
 * records the sync time. The companion holds the shared instance, the in-memory cache and a flag
 * that keeps a single upload running at a time. Cache reads, writes and the sync start are
 * serialized by locking on the repository object.
 */
package app.events.sync

import android.app.Activity
import android.content.Context
import app.account.api.AccountManager
import app.account.api.EventEndpoints
import app.config.ApiConfig
import app.model.AppConfig
import app.model.Family
import app.model.Person
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.util2.AppContextHolder
import app.util2.toTehranTime
import org.json.JSONArray
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class EventRepository {
    companion object {
        val instance: EventRepository =
            EventRepository()
        /**
         * Shared in-memory copy of the stored array; getEvents hands out this same object, so
         * edits to its elements change the cache directly and saveEvents persists them.
         */
        private var cachedEvents: JSONArray? = null

        /**
         * Set when an upload starts and cleared only in SyncCallback, so trySync starts no second
         * upload while one is pending.
         */
        private var syncInProgress = false

        /**
         * Minimum gap between unforced syncs: 7,200,000 ms (two hours) in production, 60,000 ms
         * otherwise.
         */
        private val syncIntervalMs = if (ApiConfig.instance.isProduction) {
            120 * 60 * 1000 // actual check every 2hours
        } else {
            1 * 60 * 1000
        }

        /**
         * Sets status to true on every stored event created before cutoff, then persists the array
         * and stamps the current time as the last sync. Events whose time fails to parse get 0, so
         * they count as older than any positive cutoff.
         */
        fun markOldEvents(repo: EventRepository, cutoff: Long) {
            synchronized(repo) {
                repeat(instance.getEvents().length()) { index ->
                    val event = instance.getEvents().getJSONObject(index)
                    val time = jsonTimeToTime(event.getString("create_time"))
                    if (time < cutoff) {
                        event.put("status", true)
                    }
                    instance.getEvents().put(index, event)
                }
                instance.saveEvents()
                instance.saveLastSyncTime()
            }
        }

        // Parses a GMT "create_time" value; 0 when it cannot be parsed
        private fun jsonTimeToTime(value: String): Long {
            val calendar: Calendar? = try {
                val parsed = Calendar.getInstance()
                val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
                // The pattern has no zone field, so the GMT zone set here decides how the
                // wall-clock text maps to epoch milliseconds.
                format.timeZone = TimeZone.getTimeZone("GMT")
                parsed.time = format.parse(value)
                parsed
            } catch (e: ParseException) {
                null
            }
            return calendar?.time?.time ?: 0L
        }
    }

    fun getLastSyncTime(): Long {
        val context = AppContextHolder.context!!
        return context.getSharedPreferences("events.db", Context.MODE_PRIVATE)
            .getLong("last_sync_time", 0)
    }

    /**
     * Returns an empty string when no sync was ever recorded; otherwise day, month name, year and
     * hour:minute, with hour and minute not zero-padded, so 9:05 shows as "9:5".
     */
    fun getLastSyncLabel(): String {
        if (getLastSyncTime() == 0L) {
            return ""
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = getLastSyncTime()
        // Shifted by the Tehran offset before formatting
        val persianCalendar = calendar.toTehranTime()
        return "${persianCalendar.day} ${persianCalendar.monthName()} ${persianCalendar.year} - " +
                "${persianCalendar.get(Calendar.HOUR_OF_DAY)}:${persianCalendar.get(Calendar.MINUTE)}"
    }

    /**
     * Reads the stored array once and then serves the cached object. With nothing stored, the
     * default "{}" is not a JSON array, so parsing fails and an empty array is cached; corrupt
     * data is handled the same way.
     */
    fun getEvents(): JSONArray {
        synchronized(this) {
            if (cachedEvents != null) {
                return cachedEvents!!
            }
            val context = AppContextHolder.context!!
            val json =
                context.getSharedPreferences("events.db", Context.MODE_PRIVATE)
                    .getString("events", "{}")!!
            cachedEvents = try {
                JSONArray(json)
            } catch (e: Exception) {
                JSONArray()
            }
            return cachedEvents!!
        }
    }

    /**
     * Collects copies of events whose status is false and whose create_time is before cutoff. Each
     * copy is rebuilt from its JSON text, so removing "status" for upload leaves the cached event
     * untouched.
     */
    fun getUnsyncedEvents(cutoff: Long): JSONArray {
        val events = JSONArray()
        repeat(getEvents().length()) { index ->
            val event = getEvents().getJSONObject(index)
            if (!event.getBoolean("status")) {
                val time = jsonTimeToTime(event.getString("create_time"))
                if (time < cutoff) {
                    val copy = try {
                        JSONObject(event.toString())
                    } catch (e: Exception) {
                        JSONObject()
                    }
                    copy.remove("status")
                    events.put(copy)
                }
            }
        }
        return events
    }

    /**
     * Reads the stored object under "health_state_" plus the person's id, returning an empty
     * object when none is stored or it fails to parse.
     */
    fun getHealthState(person: Person): JSONObject {
        val key = "health_state_${person.id}"
        val context = AppContextHolder.context!!
        val json =
            context.getSharedPreferences("events.db", Context.MODE_PRIVATE).getString(key, "{}")!!
        return try {
            JSONObject(json)
        } catch (e: Exception) {
            JSONObject()
        }
    }

    /**
     * Writes the whole cached array back; apply() updates the preferences in memory at once and
     * writes to disk in the background.
     */
    fun saveEvents() {
        synchronized(this) {
            val json = cachedEvents.toString()
            val context = AppContextHolder.context!!
            context.getSharedPreferences("events.db", Context.MODE_PRIVATE).edit()
                .putString("events", json).apply()
        }
    }

    /**
     * Stamps the current wall-clock time, which trySync compares against to throttle unforced
     * syncs.
     */
    fun saveLastSyncTime() {
        val context = AppContextHolder.context!!
        context.getSharedPreferences("events.db", Context.MODE_PRIVATE).edit()
            .putLong("last_sync_time", Calendar.getInstance().time.time).apply()
    }

    /**
     * Starts an upload unless the health feature is disabled, the interval has not passed, nothing
     * is pending, or an upload is already running.
     */
    fun trySync(force: Boolean = false) {
        synchronized(this) {
            if (!AppConfig.load().features.health.isEnable) {
                return
            }
            if (!force) {
                val lastSyncTime = getLastSyncTime()
                val now = Calendar.getInstance().time.time
                val diff = now - lastSyncTime
                // Skips only when the last sync was between 1 ms and the interval ago. Example in
                // production: 30 minutes ago gives diff 1,800,000 < 7,200,000, so no sync; with no
                // sync recorded the stored 0 makes diff huge, and a clock set back makes diff
                // negative, both letting the sync proceed.
                if (1 <= diff && syncIntervalMs > diff) {
                    return
                }
            }

            // take a note for ignoring the new items
            val now = Calendar.getInstance().time.time
            // The same timestamp bounds the selection here and the marking in SyncCallback, so
            // events added while the request is in flight are newer than it and stay unsynced.
            val events = instance.getUnsyncedEvents(now)
            if (events.length() == 0 || syncInProgress) {
                return
            }
            // Set inside the lock before the async request, so a concurrent trySync sees it.
            syncInProgress = true
            val callback = SyncCallback(now)
            val body = JSONObject()
            body.put("events", events)
            HttpClient.instance.postAsyncWithToken(EventEndpoints.bulkEventUrl, body, callback)
        }
    }

    /**
     * Receives the bulk upload response; syncTime is the cutoff used when the events were
     * selected.
     */
    class SyncCallback(private val syncTime: Long) : ApiHost {
        override fun getActivity(): Activity? = null
        override fun isOnline(): Boolean = true

        override fun handleResponse(response: ApiResponse) {
            try {
                if (response.isSuccessful) {
                    markOldEvents(
                        instance,
                        syncTime
                    )

                    // A body carrying phone_number is parsed as a Family and saved as the current
                    // user.
                    if (response.jsonBody.has("phone_number")) {
                        val family = response.parseBody(Family::class.java)
                        if (family != null) {
                            AccountManager.shared.saveUser(family)
                        }
                    }
                }
            } catch (e: Exception) {
                // failures are ignored; unsynced events are sent again later
            }
            // Reached after success, failure or a caught exception, so a failed upload never
            // blocks later syncs.
            syncInProgress = false
        }
    }
}
