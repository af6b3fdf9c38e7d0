/*
 * Tests the event menu page for one person. The health and location buttons open their pages for a
 * result, while the meeting button stores a type 1 event itself and closes. The page closes only
 * when a child returns RESULT_OK. That includes a result forwarded from the description page
 * through the location picker, which has already finished by then.
 */
package ir.prividex.android.controller.event

import android.app.Activity
import android.content.Intent
import app.*
import ir.prividex.android.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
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
        // Opening a child leaves the menu open while it waits for that child's result.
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
        // The request as it was sent; its intent is used to deliver results back to the page.
        val request = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertFalse(page.isFinishing)
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(page.isFinishing)
    }

    @Test
    fun theDescriptionPagesResultAfterALocationEventClosesThePage() {
        val page = launch(AddEventPage::class.java, person("p1"))
        page.click(R.id.addLocationEventButton)
        val request = shadowOf(page).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(AddLocationEventPage::class.java, request.intent).setup().get()
        picker.click(R.id.submitButton)
        val next = picker.started(AddEventDescriptionPage::class.java, "p1")
        // The picker passes its result duty on with FLAG_ACTIVITY_FORWARD_RESULT, so the
        // description page's result goes to the menu rather than to the picker.
        assertEquals(Intent.FLAG_ACTIVITY_FORWARD_RESULT, next.flags and Intent.FLAG_ACTIVITY_FORWARD_RESULT)
        val description = Robolectric.buildActivity(AddEventDescriptionPage::class.java, next).setup().get()
        description.click(R.id.submitButton)
        // the system forwards the description page's result past the picker, which has finished
        shadowOf(page).receiveResult(request.intent, shadowOf(description).resultCode, null)
        assertTrue(page.isFinishing)
    }
}
