/*
 * Checks the list of one person's stored events. Rows come newest first, and consecutive events
 * whose types share a group fold into one counted row with a time range. Times show in Tehran
 * local time as Solar Hijri dates. Each test stores events through storeEvent, then opens the page
 * for p1 and reads every row's title and time text through rows().
 */
package ir.prividex.android.controller.family.person

import android.widget.LinearLayout
import android.widget.TextView
import app.*
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonEventsPageTest {
    /**
     * Stored events outlive a test, so each test starts from an empty store; the first assertion
     * of the second test depends on it.
     */
    @Before
    fun setUp() = clearEvents()

    /** The rows' title and time. */
    private fun rows(): List<Pair<String, String>> {
        // A fresh page is launched on each call, so rows() sees exactly what was stored before it.
        val list = launch(PersonEventsPage::class.java, person("p1")).findViewById<LinearLayout>(R.id.mainLayout)
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            it.findViewById<TextView>(R.id.titleTextView).text.toString() to it.findViewById<TextView>(R.id.timeTextView).text.toString()
        }
    }

    /**
     * Matches only the hour and minute of a row's time, leaving their digits open; the last test
     * checks exact times.
     */
    private val time = "\\d\\d:\\d\\d"

    @Test
    fun listsEventsNewestFirstMergingConsecutiveOnesOfAGroup() {
        storeEvent("p1", 0, "2024-03-25T08:00:00")
        storeEvent("p1", 5, "2024-03-25T09:00:00")
        storeEvent("p2", 0, "2024-03-25T09:30:00")
        storeEvent("p1", 6, "2024-03-26T10:00:00")
        storeEvent("p1", 1, "2024-03-26T11:00:00")
        storeEvent("p1", 4, "2024-03-26T12:00:00", JSONObject().put("name", "Cafe"))
        storeEvent("p1", 0, "2024-03-27T08:00:00")

        // The p2 event between p1's events of types 5 and 6 does not split them, since only p1's
        // events are listed. Those two become the counted row, whose range runs from the older to
        // the newer event.
        val rows = rows()
        assertEquals(listOf("Health event", "Place event: Cafe", "Meeting event", "2 tracked locations", "Health event"), rows.map { it.first })
        assertTrue(rows[3].second, rows[3].second.matches(Regex("From 1403/1/6 $time to 1403/1/7 $time")))
        assertTrue(rows[0].second, rows[0].second.matches(Regex("1403/1/8 $time")))
    }

    @Test
    fun groupsOnlyConsecutiveEventsAndShowsNoRowWithoutEvents() {
        assertTrue(rows().isEmpty())
        storeEvent("p1", 3, "2024-03-25T08:00:00")
        storeEvent("p1", 2, "2024-03-25T09:00:00")
        storeEvent("p1", 7, "2024-03-25T10:00:00")
        storeEvent("p1", 3, "2024-03-25T11:00:00")
        storeEvent("p1", 3, "bad time")
        val rows = rows()
        assertEquals(listOf("2 location events", "2 place events", "Location event"), rows.map { it.first })
        // The three type 3 events don't all merge, because the types 2 and 7 between them form
        // their own row. The event with an unparsable time prints no time, so the whole-string
        // match ends right after "to ".
        assertTrue(rows[0].second, rows[0].second.matches(Regex("From 1403/1/6 $time to ")))
    }

    @Test
    fun timesAreTehranTimeAtTheirOwnDate() {
        storeEvent("p1", 1, "2021-01-10T20:00:00") // standard time, +3:30
        storeEvent("p1", 0, "2021-06-01T20:00:00") // daylight saving time, +4:30
        // A stored 20:00 becomes 00:30 of the next day in summer and 23:30 of the same day in
        // winter. So stored times are read as UTC and shifted by the offset in force at their own
        // date.
        assertEquals(listOf("1400/3/12 00:30", "1399/10/21 23:30"), rows().map { it.second })
    }
}
