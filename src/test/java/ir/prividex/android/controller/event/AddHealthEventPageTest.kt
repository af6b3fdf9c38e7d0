/*
 * Walks the health questionnaire from start to finish, using the questions set up by
 * healthQuestions(3). Rows are prefilled from the person's saved answers. Submit is refused until
 * every row has an answer. The answers are then queued as a type 0 event, kept as the new saved
 * answers and sent to the bulk endpoint.
 */
package ir.prividex.android.controller.event

import android.app.Activity
import android.content.Context
import android.widget.*
import app.*
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

class AddHealthEventPageTest : ServerTest() {
    @Test
    fun answersAreQueuedAsAHealthEventAndKept() {
        clearEvents()
        // Taken before anything is queued but read after submit, so it must show events added
        // later.
        val events = storedEvents()
        server.answerPaths("/api/v1/event/bulk" to json("{}"))
        healthQuestions(3)
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("events.db", Context.MODE_PRIVATE)
        // Saved answers for p1 with fever 1, which the first row shows as Yes; cough has no saved
        // answer yet.
        prefs.edit().putString("health_state_p1", """{"version":3,"fever":1}""").apply()
        val page = launch(AddHealthEventPage::class.java, person("p1", "height" to 170, "weight" to 70))
        val rows = page.findViewById<LinearLayout>(R.id.mainLayout)
        fun title(row: Int) = rows.getChildAt(row).findViewById<TextView>(R.id.titleTextView).text.toString()
        assertEquals("Fever: Yes | Cough:", title(0) + " | " + title(1))

        page.click(R.id.submitButton)
        assertEquals(text(R.string.please_select_all_items), toastText())
        assertFalse(page.isFinishing)

        rows.getChildAt(1).performClick()
        // Picks the first choice, stored as 0 and shown as No.
        pick(0)
        assertEquals("Cough: No", title(1))
        page.click(R.id.submitButton)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val event = events.getJSONObject(0)
        assertEquals("1 0 p1", "${events.length()} ${event.getInt("type")} ${event.getString("person")}")
        for (answers in listOf(event.getJSONObject("data"), JSONObject(prefs.getString("health_state_p1", null)!!)))
            assertEquals("1 0 3", "${answers.getInt("fever")} ${answers.getInt("cough")} ${answers.getInt("version")}")
        // The queued event is sent at once.
        assertEquals("p1", server.bodyTo("/api/v1/event/bulk").getJSONArray("events").getJSONObject(0).getString("person"))
        // status turns true once the server has taken the event.
        awaitMain { event.getBoolean("status") }
    }
}
