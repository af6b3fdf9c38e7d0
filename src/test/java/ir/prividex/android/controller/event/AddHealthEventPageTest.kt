package ir.prividex.android.controller.event

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.answerPaths
import app.awaitMain
import app.events.sync.EventRepository
import app.person
import app.pickInDialog
import app.takeRequestTo
import app.signIn
import app.startServer
import app.text
import app.toastText
import app.util2.putString2
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddHealthEventPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun answersAreQueuedAsAHealthEventAndKept() {
        val events = EventRepository.instance.getEvents().apply { while (length() > 0) remove(0) }
        signIn(listOf(person("p1", "height" to 170, "weight" to 70)))
        server.answerPaths("/api/v1/event/bulk" to "{}")
        putString2("config_data", """{"health_questions":{"version":3,"questions":[
            {"tag":"fever","title":"Fever","items":["No","Yes"]},{"tag":"cough","title":"Cough","items":["No","Yes"]}]}}""")
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("events.db", Context.MODE_PRIVATE)
        prefs.edit().putString("health_state_p1", """{"version":3,"fever":1}""").apply()
        // The person's health event button passes the person as JSON under "person".
        val intent = Intent(RuntimeEnvironment.getApplication(), AddHealthEventPage::class.java)
            .putExtra("person", person("p1", "height" to 170, "weight" to 70).toString())
        val page = Robolectric.buildActivity(AddHealthEventPage::class.java, intent).setup().get()
        val rows = page.findViewById<LinearLayout>(R.id.mainLayout)
        fun title(row: Int) = rows.getChildAt(row).findViewById<TextView>(R.id.titleTextView).text.toString()
        assertEquals("Fever: Yes", title(0))
        assertEquals("Cough:", title(1))

        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(text(R.string.please_select_all_items), toastText())
        assertFalse(page.isFinishing)

        rows.getChildAt(1).performClick()
        pickInDialog(0)
        assertEquals("Cough: No", title(1))
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(1, events.length())
        val event = events.getJSONObject(0)
        assertEquals(0, event.getInt("type"))
        assertEquals("p1", event.getString("person"))
        for (answers in listOf(event.getJSONObject("data"), JSONObject(prefs.getString("health_state_p1", null)!!)))
            assertEquals("1 0 3", "${answers.getInt("fever")} ${answers.getInt("cough")} ${answers.getInt("version")}")
        // The queued event is sent at once.
        val sent = JSONObject(server.takeRequestTo("/api/v1/event/bulk").body.readUtf8()).getJSONArray("events")
        assertEquals("p1", sent.getJSONObject(0).getString("person"))
        awaitMain { event.getBoolean("status") }
    }
}
