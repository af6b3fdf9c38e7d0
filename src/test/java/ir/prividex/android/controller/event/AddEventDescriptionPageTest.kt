/*
 * Checks that the description page stores a type 3 event for the person with the typed
 * description, plus latitude and longitude when they were passed in, and then closes with
 * RESULT_OK. save launches the page with the same extras the location picker sends.
 */
package ir.prividex.android.controller.event

import android.app.Activity
import app.*
import ir.prividex.android.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddEventDescriptionPageTest {
    @Before
    fun setUp() = clearEvents()

    /** Started the way AddLocationEventPage's submit starts it. */
    private fun save(description: String, vararg coordinates: Pair<String, Any>): Activity {
        val page = launch(AddEventDescriptionPage::class.java, person("p1"), *coordinates)
        page.type(R.id.descriptionEditText, description)
        page.click(R.id.submitButton)
        return page
    }

    @Test
    fun storesALocationEventOfThePersonWithTheDescription() {
        val page = save("Bakery", "latitude" to 35.7, "longitude" to 51.4)
        // single() also fails if more than one type 3 event was stored.
        val event = events(3).single()
        assertEquals("p1", event.getString("person"))
        assertFalse(event.getBoolean("status"))
        // create_time is a timestamp to the second with no zone or fraction, such as
        // 2024-03-25T08:00:00.
        assertTrue(event.getString("create_time").matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d")))
        // The key order in data shows that the coordinates are put before the description.
        assertEquals("""{"latitude":35.7,"longitude":51.4,"description":"Bakery"}""", event.getJSONObject("data").toString())
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun storesNoCoordinatesWhenNoLocationWasKnown() {
        save("Home")
        assertEquals("""{"description":"Home"}""", events(3).single().getJSONObject("data").toString())
    }
}
