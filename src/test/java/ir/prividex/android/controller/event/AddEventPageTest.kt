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
class AddEventPageTest {
    @Before
    fun setUp() = clearEvents()

    @Test
    fun healthAndLocationOpenTheirPagesForThePersonAndMeetingStoresAMeeting() {
        val page = launch(AddEventPage::class.java, person("p1"))
        page.click(R.id.addHealthEventButton)
        page.started(AddHealthEventPage::class.java, "p1")
        page.click(R.id.addLocationEventButton)
        page.started(AddLocationEventPage::class.java, "p1")
        assertFalse(page.isFinishing)

        page.click(R.id.addMeetingEventButton)
        assertEquals("p1", events(1).single().getString("person"))
        assertEquals(text(R.string.meeting_event_saved), toastText())
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun onlyAChildsResultOkClosesThePage() {
        val page = launch(AddEventPage::class.java, person("p1"))
        page.click(R.id.addHealthEventButton)
        val request = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertFalse(page.isFinishing)
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(page.isFinishing)
    }
}
