/*
 * Checks that the health events page turns each entry of the person's recent_health_events into a
 * row of title lines, keeping the entries' order. Only answers whose data version matches the
 * questions set up by healthQuestions are listed, and unanswered questions are left out.
 */
package ir.prividex.android.controller.family.person

import android.view.ViewGroup
import android.widget.*
import app.*
import ir.prividex.android.R
import org.json.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersonHealthEventsPageTest {
    /**
     * Title text of the given child of a row.
     */
    private fun ViewGroup.rowText(index: Int) = getChildAt(index).findViewById<TextView>(R.id.titleTextView).text.toString()

    @Test
    fun listsRecentHealthEventsWithTheirAnswers() {
        healthQuestions(2)
        val events = JSONArray()
            .put(JSONObject("""{"create_time":"2024-03-25T08:00:30","data":{"version":2,"fever":1}}"""))
            .put(JSONObject("""{"create_time":"2024-03-26T08:00:00","data":{"version":1,"fever":0}}"""))
        val page = launch(PersonHealthEventsPage::class.java, person("p1", "recent_health_events" to events))

        val list = page.findViewById<LinearLayout>(R.id.mainLayout)
        // Each row's lines are joined with " | " so that a whole row is checked with one pattern.
        val rows = (0 until list.childCount).map { i -> (list.getChildAt(i) as ViewGroup).let { e -> (0 until e.childCount).joinToString(" | ") { e.rowText(it) } } }
        val time = text(R.string.time)
        assertEquals(2, rows.size)
        assertTrue(rows[0], rows[0].matches(Regex("$time: 1403/1/6 \\d\\d:\\d\\d:30 \\| Fever: Yes"))) // cough was not answered
        assertTrue(rows[1], rows[1].matches(Regex("$time: 1403/1/7 \\d\\d:\\d\\d"))) // answers of data version 1 are not listed
    }
}
