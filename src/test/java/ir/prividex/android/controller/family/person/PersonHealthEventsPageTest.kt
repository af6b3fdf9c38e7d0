package ir.prividex.android.controller.family.person

import android.content.Intent
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.person
import app.text
import app.util2.putString2
import ir.prividex.android.R
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PersonHealthEventsPageTest {
    private fun ViewGroup.rowText(index: Int) = getChildAt(index).findViewById<TextView>(R.id.titleTextView).text.toString()

    @Test
    fun listsRecentHealthEventsWithTheirAnswers() {
        putString2("config_data", """{"health_questions":{"version":2,"questions":[
            {"tag":"fever","title":"Fever","items":["No","Yes"]},{"tag":"cough","title":"Cough","items":["No","Yes"]}]}}""")
        val events = JSONArray()
            .put(JSONObject("""{"create_time":"2024-03-25T08:00:30","data":{"version":2,"fever":1}}"""))
            .put(JSONObject("""{"create_time":"2024-03-26T08:00:00","data":{"version":1,"fever":0}}"""))
        // HealthEventsButtonListener passes the person as JSON under "person".
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonHealthEventsPage::class.java)
            .putExtra("person", person("p1", "recent_health_events" to events).toString())
        val page = Robolectric.buildActivity(PersonHealthEventsPage::class.java, intent).setup().get()

        val list = page.findViewById<LinearLayout>(R.id.mainLayout)
        assertEquals(2, list.childCount)
        val first = list.getChildAt(0) as ViewGroup
        assertEquals(2, first.childCount) // the time, then the one answered question
        assertTrue(first.rowText(0), first.rowText(0).matches(Regex("${text(R.string.time)}: 1403/1/6 \\d\\d:\\d\\d:30")))
        assertEquals("Fever: Yes", first.rowText(1))
        val second = list.getChildAt(1) as ViewGroup
        assertEquals(1, second.childCount) // answers of data version 1 are not listed
        assertTrue(second.rowText(0), second.rowText(0).matches(Regex("${text(R.string.time)}: 1403/1/7 \\d\\d:\\d\\d")))
    }
}
