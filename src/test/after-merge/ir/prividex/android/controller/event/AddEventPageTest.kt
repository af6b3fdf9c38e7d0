package ir.prividex.android.controller.event

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import app.events.*
import app.util2.ToastUtils
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddEventPageTest {
    @Before
    fun setUp() = clearEvents()

    private fun open(): AddEventPage = Robolectric.buildActivity(AddEventPage::class.java,
        Intent(RuntimeEnvironment.getApplication(), AddEventPage::class.java).putExtra("person", personJson("p1").toString())).setup().get()

    private fun AddEventPage.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun healthAndLocationOpenTheirPagesForThePersonAndMeetingStoresAMeeting() {
        val page = open()
        for ((button, target) in listOf(R.id.addHealthEventButton to AddHealthEventPage::class.java, R.id.addLocationEventButton to AddLocationEventPage::class.java)) {
            page.click(button)
            val next = shadowOf(page).nextStartedActivityForResult.intent
            assertEquals(target.name, next.component!!.className)
            assertEquals("p1", JSONObject(next.getStringExtra("person")!!).getString("id"))
        }
        assertFalse(page.isFinishing)

        page.click(R.id.addMeetingEventButton)
        assertEquals("p1", events(1).single().getString("person"))
        assertEquals(page.getString(R.string.meeting_event_saved), (ToastUtils.currentToast!!.view as TextView).text.toString())
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun onlyAChildsResultOkClosesThePage() {
        val page = open()
        page.click(R.id.addHealthEventButton)
        val request = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertFalse(page.isFinishing)
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(page.isFinishing)
    }
}
