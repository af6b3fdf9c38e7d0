/*
 * Lists one person's event history from the shared event repository. The person comes as JSON in
 * the intent extra "person". Events whose "person" matches that id are walked from the end of the
 * array to the start. Consecutive events whose types fall in the same group are merged into runs.
 * Each run becomes one row via addEventItem: a lone event shows a type-specific title and its
 * time, and a longer run shows a count and a from–to time range. Times are read as GMT and shown
 * through toTehranTime.
 */
package ir.prividex.android.controller.family.person

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import ir.prividex.android.R
import ir.prividex.android.R.id as ViewIds
import app.events.sync.EventRepository
import app.model.Person
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone
import app.util2.toDateTimeText
import app.util2.toTehranTime
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import org.json.JSONArray
import org.json.JSONObject

class PersonEventsPage : FontScaleActivity() {
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Lookups are cached lazily per id, and a null result is not remembered, so a missing view is
     * looked up again next time.
     */
    private fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = hashMapOf()
        }
        if (viewCache!![id] == null) {
            viewCache!![id] = findViewById(id)
        }
        return viewCache!![id]
    }

    private var person: Person = Person()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_events)

        var valid: Boolean
        try {
            val bundle = intent.extras
            if (bundle != null) {
                val personString = bundle.getString("person")

                // A missing or malformed "person" string falls back to an empty object, so only a
                // missing extras bundle or a failure in fromJson ends the page.
                var json: JSONObject = try {
                    JSONObject(personString)
                } catch (e: Exception) {
                    JSONObject()
                }
                person = JsonModel.fromJson(json, Person::class.java)
                valid = true
            } else {
                valid = false
            }
        } catch (e: Exception) {
            valid = false
        }
        if (!valid) {
            // Returning stops the list from being built for an invalid start.
            finish()
            return
        }

        setTitleRes(R.string.events_history)
        (findCachedView(ViewIds.mainLayout) as LinearLayout).removeAllViews()

        val personEvents = JSONArray()
        for (i in 0 until EventRepository.instance.getEvents().length()) {
            val event = EventRepository.instance.getEvents().getJSONObject(i)
            val eventPerson = event.getString("person")
            // Matching is plain string equality between the event's "person" value and person.id.
            if (eventPerson == person.id) {
                personEvents.put(event)
            }
        }
        // event types with the same group value are merged into one item
        val typeGroups = arrayOf(0, 1, 2, 3, 2, 5, 5, 2)
        // Example: types 7, 4, 2 all map to group 2 and so merge into one run, while 5 and 6 share
        // group 5; a type must be 0..7 to index this array.
        var items = JSONArray()
        var count = 0
        // Walking backwards puts the highest-index event at position 0 of each run, which
        // addEventItem treats as lastEvent.
        for (index in personEvents.length() - 1 downTo 0) {
            val event = personEvents.getJSONObject(index)

            if (items.length() == 0) {
                items.put(event)
                continue
            }

            // Each event is compared with the first event of the current run, so a run continues
            // as long as the groups match.
            if (typeGroups[event.getInt("type")] == typeGroups[items.getJSONObject(0)
                    .getInt("type")]
            ) {
                items.put(event)
                continue
            }
            // The group changed, so the finished run is rendered and the current event starts a
            // new one.
            addEventItem(items)
            items = JSONArray()
            items.put(event)

            count++

            if (count >= 100) {
                // count only grows when a run is flushed, so the loop stops after 100 flushed
                // rows. The final call below renders one more, giving at most 101 rows.
                break
            }
        }
        // This flushes the last run; with no events, items is empty and addEventItem adds nothing,
        // because neither length branch matches.
        addEventItem(items)
    }

    private fun addEventItem(data: JSONArray) {
        if (data.length() == 1) {
            val mainLayout = findCachedView(ViewIds.mainLayout) as LinearLayout
            val event = data.getJSONObject(0)
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.layout_event_item, null)
            val type = event.getInt("type")
            val eventData = event.getJSONObject("data")
            view.findViewById<TextView>(ViewIds.titleTextView).apply {
                this.text = when (type) {
                    0 -> {
                        getString(R.string.health_event_title)
                    }
                    1 -> {
                        getString(R.string.meeting_event_title)
                    }
                    2, 4, 7 -> {
                        // Place-type events include their "name" in the title when the data has
                        // one.
                        if (eventData.has("name")) {
                            getString(R.string.place_event_title_with_name, eventData.getString("name"))
                        } else {
                            getString(R.string.place_event_title)
                        }
                    }
                    3 -> {
                        getString(R.string.location_event_title)
                    }
                    5, 6 -> {
                        getString(R.string.location_service_event_title)
                    }
                    else -> {
                        ""
                    }
                }
            }
            val timeTextView = view.findViewById<TextView>(ViewIds.timeTextView)

            val createTime = event.getString("create_time")
            // An unparseable time leaves the text view at its layout default.
            parseCreateTime(createTime)?.let { calendar ->
                timeTextView.text = calendar.toTehranTime().toDateTimeText()
            }
            mainLayout.addView(view)
        } else if (data.length() > 1) {
            val mainLayout = findCachedView(ViewIds.mainLayout) as LinearLayout
            val lastEvent = data.getJSONObject(0)
            // Because the runs were built in reverse, the last array index is the earliest event
            // in array order, so the range reads from firstEvent to lastEvent.
            val firstEvent = data.getJSONObject(data.length() - 1)

            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.layout_event_item, null)
            val type = lastEvent.getInt("type")
            view.findViewById<TextView>(ViewIds.titleTextView).apply {
                // The run length is passed as the format argument; a run of 3 events fills in "3".
                this.text = getString(when (type) {
                    0 -> {
                        R.string.health_events_title
                    }
                    1 -> {
                        R.string.meeting_events_title
                    }
                    2, 4, 7 -> {
                        R.string.place_events_title
                    }
                    3 -> {
                        R.string.location_events_title
                    }
                    5, 6 -> {
                        R.string.location_service_events_title
                    }
                    else -> {
                        0
                    }
                }, data.length().toString())
            }
            val timeTextView = view.findViewById<TextView>(ViewIds.timeTextView)
            val firstEventTime = parseCreateTime(firstEvent.getString("create_time"))
            // An unparseable end of the range becomes an empty string, but the other end is still
            // shown.
            val firstEventTimeStr = if (firstEventTime != null) firstEventTime.toTehranTime().toDateTimeText() else ""
            val lastEventTime = parseCreateTime(lastEvent.getString("create_time"))
            val lastEventTimeStr = if (lastEventTime != null) lastEventTime.toTehranTime().toDateTimeText() else ""

            timeTextView.text = getString(R.string.from_to, firstEventTimeStr, lastEventTimeStr)
            mainLayout.addView(view)
        }
    }

    // parses a GMT "create_time" value, null when it can't be parsed
    private fun parseCreateTime(time: String): Calendar? {
        return try {
            val calendar = Calendar.getInstance()
            // DateFormat.parse reads only the start of the string, so trailing text such as a zone
            // suffix is ignored and the pattern's fields are taken as GMT.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH)
            format.timeZone = TimeZone.getTimeZone("GMT")
            calendar.time = format.parse(time)
            calendar
        } catch (e: ParseException) {
            // Only ParseException is caught; any other exception reaches the caller.
            null
        }
    }
}
