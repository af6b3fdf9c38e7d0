package app.family.listeners

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.account.api.AccountManager
import app.events.sync.EventRepository
import app.model.Family
import app.network.JsonModel
import app.family
import app.person
import app.signIn
import app.text
import app.toastText
import ir.prividex.android.R
import ir.prividex.android.controller.event.AddHealthEventPage
import ir.prividex.android.controller.family.person.EditPersonPage
import ir.prividex.android.controller.family.person.PersonHealthEventsPage
import ir.prividex.android.controller.family.person.PersonPage
import ir.prividex.android.controller.person.PersonQRPage
import ir.prividex.android.controller.person.PersonQRScanPage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The person fragment, as PersonPage shows it for the person of its intent. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private fun open(person: JSONObject): PersonPage {
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonPage::class.java).putExtra("person", person.toString())
        return Robolectric.buildActivity(PersonPage::class.java, intent).setup().get()
    }

    private fun PersonPage.click(id: Int): Intent? {
        findViewById<View>(id).performClick()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun primaryPersonActionsHistoryStateAndSync() {
        val primary = person("p1", "height" to 170, "weight" to 70)
        signIn(listOf(primary), "health_event_history")
        EventRepository.instance.saveLastSyncTime()
        val page = open(primary)
        for ((button, next) in listOf(R.id.healthButton to AddHealthEventPage::class.java, R.id.scanButton to PersonQRScanPage::class.java,
                R.id.qrButton to PersonQRPage::class.java, R.id.healthEventHistoryButton to PersonHealthEventsPage::class.java)) {
            val intent = page.click(button)!!
            assertEquals(next.name, intent.component!!.className)
            assertEquals("p1", JSONObject(intent.getStringExtra("person")!!).getString("id"))
        }
        val state = page.findViewById<TextView>(R.id.healthStateTextView)
        assertEquals(text(R.string.healthy_description), state.text.toString())
        val lastSync = page.findViewById<TextView>(R.id.lastSyncTimeTextView)
        assertTrue(lastSync.text.startsWith(text(R.string.last_sync_time).substringBefore("%")))
        lastSync.performClick()
        assertEquals(text(R.string.sync_message), toastText())
        // A saved user refreshes the fragment.
        AccountManager.saveUser(JsonModel.fromJson(family(listOf(person("p1", "health_state" to 3))), Family::class.java))
        assertEquals(text(R.string.infected_description), state.text.toString())
    }

    @Test
    fun otherPersonWithoutMeasurementsIsSentToTheHealthInfoForm() {
        signIn(listOf(person("p1"), person("p2")))
        val page = open(person("p2"))
        for (id in listOf(R.id.scanButton, R.id.qrButton, R.id.healthEventHistoryButton, R.id.healthStateView))
            assertEquals(View.GONE, page.findViewById<View>(id).visibility)
        val intent = page.click(R.id.healthButton)!!
        assertEquals(text(R.string.fill_person_health_info), toastText())
        assertEquals(EditPersonPage::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra("health_info", false))
    }
}
