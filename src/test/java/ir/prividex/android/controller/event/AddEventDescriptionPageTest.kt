package ir.prividex.android.controller.event

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import app.events.*
import ir.prividex.android.R
import org.junit.Assert.*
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

    /** Started the way AddLocationEventPage's submit starts it. */
    private fun save(coordinates: Boolean, description: String): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), AddEventDescriptionPage::class.java).putExtra("person", personJson("p1").toString())
        if (coordinates) intent.putExtra("latitude", 35.7).putExtra("longitude", 51.4)
        val page = Robolectric.buildActivity(AddEventDescriptionPage::class.java, intent).setup().get()
        page.findViewById<EditText>(R.id.descriptionEditText).setText(description)
        page.findViewById<android.view.View>(R.id.submitButton).performClick()
        return page
    }

    @Test
    fun storesALocationEventOfThePersonWithTheDescription() {
        val page = save(true, "Bakery")
        val event = events(3).single()
        assertEquals("p1", event.getString("person"))
        assertFalse(event.getBoolean("status"))
        assertTrue(event.getString("create_time").matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d")))
        assertEquals("""{"latitude":35.7,"longitude":51.4,"description":"Bakery"}""", event.getJSONObject("data").toString())
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun storesNoCoordinatesWhenNoLocationWasKnown() {
        save(false, "Home")
        assertEquals("""{"description":"Home"}""", events(3).single().getJSONObject("data").toString())
    }
}
