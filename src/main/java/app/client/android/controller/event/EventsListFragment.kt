/*
 * Builds a read-only list of one person's events from the locally stored event array. onCreateView
 * walks the array backwards and collects runs of events whose types map to the same group. It
 * hands each run to row, which picks a singular, named or counted title and a single time or a
 * time span.
 */
package app.client.android.controller.event

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.events.sync.EventRepository
import app.util2.parseGmtCalendar
import app.util2.toDateTimeText
import app.util2.toTehranTime
import ir.prividex.android.R
import org.json.JSONObject

/**
 * The stored events of the person given as JSON under "person", newest first, as PersonEventsPage
 * lists them: consecutive events of one group make one row.
 */
class EventsListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_events_list, container, false)
        val layout = view.findViewById<LinearLayout>(R.id.mainLayout)
        // A missing or unreadable argument falls back to an empty object instead of throwing.
        val person = try { JSONObject(arguments?.getString("person")) } catch (e: Exception) { JSONObject() }.optString("id")
        val events = EventRepository.instance.getEvents()
        var group = ArrayList<JSONObject>()
        // Walks from the end of the stored array, which addEvent appends to, so later entries come
        // first.
        for (i in events.length() - 1 downTo 0) {
            val event = events.getJSONObject(i)
            if (event.getString("person") != person) continue
            // A run ends when the group changes. For example, types 2, 4, 1 give one row for (2,
            // 4) and one for (1), because GROUPS maps 4 to 2.
            if (group.isNotEmpty() && GROUPS[event.getInt("type")] != GROUPS[group[0].getInt("type")]) {
                layout.addView(row(inflater, group))
                group = ArrayList()
            }
            group.add(event)
        }
        // Flushes the last run, which no group change closed.
        if (group.isNotEmpty()) layout.addView(row(inflater, group))
        return view
    }

    private fun row(inflater: LayoutInflater, group: List<JSONObject>): View {
        val row = inflater.inflate(R.layout.layout_event_item, null)
        val type = GROUPS[group[0].getInt("type")]
        val data = group[0].getJSONObject("data")
        row.findViewById<TextView>(R.id.titleTextView).text = when {
            // Any run of two or more uses the counted title, even for named places.
            group.size > 1 -> getString(PLURAL.getValue(type), group.size.toString())
            type == 2 && data.has("name") -> getString(R.string.place_event_title_with_name, data.getString("name"))
            else -> getString(SINGLE.getValue(type))
        }
        // Runs are newest first, so last is the oldest and the span reads from oldest to newest.
        row.findViewById<TextView>(R.id.timeTextView).text =
            if (group.size > 1) getString(R.string.from_to, timeText(group.last()), timeText(group[0])) else timeText(group[0])
        return row
    }

    /**
     * An unparsable time shows as empty text rather than failing the row.
     */
    private fun timeText(event: JSONObject) =
        event.getString("create_time").parseGmtCalendar()?.toTehranTime()?.toDateTimeText() ?: ""

    companion object {
        /** Types of one group share a title, as in PersonEventsPage. */
        private val GROUPS = arrayOf(0, 1, 2, 3, 2, 5, 5, 2)
        private val SINGLE = mapOf(0 to R.string.health_event_title, 1 to R.string.meeting_event_title,
            2 to R.string.place_event_title, 3 to R.string.location_event_title, 5 to R.string.location_service_event_title)
        private val PLURAL = mapOf(0 to R.string.health_events_title, 1 to R.string.meeting_events_title,
            2 to R.string.place_events_title, 3 to R.string.location_events_title, 5 to R.string.location_service_events_title)
    }
}
