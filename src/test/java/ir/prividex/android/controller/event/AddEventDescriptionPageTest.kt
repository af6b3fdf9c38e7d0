package ir.prividex.android.controller.event

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import app.events.clearEvents
import app.events.personJson
import app.events.storedEvents
import ir.prividex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddEventDescriptionPageTest {
    @Before
    fun setUp() = clearEvents()

    /** The intent that AddLocationEventPage's submit builds. */
    private fun save(intent: Intent, description: String): Activity {
        val page = Robolectric.buildActivity(AddEventDescriptionPage::class.java, intent).setup().get()
        page.findViewById<EditText>(R.id.descriptionEditText).setText(description)
        page.findViewById<TextView>(R.id.submitButton).performClick()
        return page
    }

    private fun intent() = Intent(RuntimeEnvironment.getApplication(), AddEventDescriptionPage::class.java)
        .putExtra("person", personJson("p1").toString())

    @Test
    fun storesALocationEventOfThePersonWithTheDescription() {
        val page = save(intent().putExtra("latitude", 35.7).putExtra("longitude", 51.4), "Bakery")

        assertEquals(1, storedEvents().length())
        val event = storedEvents().getJSONObject(0)
        assertEquals(3, event.getInt("type"))
        assertEquals("p1", event.getString("person"))
        assertFalse(event.getBoolean("status"))
        assertTrue(event.getString("create_time").matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d")))
        val data = event.getJSONObject("data")
        assertEquals(35.7, data.getDouble("latitude"), 0.0)
        assertEquals(51.4, data.getDouble("longitude"), 0.0)
        assertEquals("Bakery", data.getString("description"))
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun storesNoCoordinatesWhenNoLocationWasKnown() {
        save(intent(), "Home")
        val data = storedEvents().getJSONObject(0).getJSONObject("data")
        assertFalse(data.has("latitude"))
        assertEquals("Home", data.getString("description"))
    }

    @Test
    fun closesWithoutExtras() {
        assertTrue(Robolectric.buildActivity(AddEventDescriptionPage::class.java).setup().get().isFinishing)
    }
}
