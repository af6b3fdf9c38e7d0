/*
 * Robolectric tests of the person fragment in both of its hosts. On the me tab of HomePage, the
 * signed-in primary person drives the action buttons, the health state text and the last sync
 * line. In PersonPage, opened for another person, those extras are hidden. Signing in again while
 * the page is up is expected to redraw the health state, so the fragment must follow the saved
 * user.
 */
package app.family.listeners

import android.view.View
import android.widget.TextView
import app.*
import app.account.api.AccountManager
import app.events.sync.EventRepository
import ir.prividex.android.R
import ir.prividex.android.controller.event.AddHealthEventPage
import ir.prividex.android.controller.family.person.*
import ir.prividex.android.controller.home.HomePage
import ir.prividex.android.controller.person.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The person fragment: the me tab shows it for the primary person, PersonPage for the person of its intent. */
@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @Test
    fun primaryPersonActionsHistoryStateAndSync() {
        val primary = person("p1", "height" to 170, "weight" to 70)
        signIn(listOf(primary), "health_event_history")
        // Saving a sync time first gives the last-sync line a value to show.
        EventRepository.instance.saveLastSyncTime()
        val page = launch(HomePage::class.java, null, "page" to R.id.action_me) // as the tracking services open it
        assertTrue(page.currentFragment is HomeFragment)
        // Each button must start its page with the primary person's id, p1.
        for ((button, next) in listOf(R.id.healthButton to AddHealthEventPage::class.java, R.id.scanButton to PersonQRScanPage::class.java,
                R.id.qrButton to PersonQRPage::class.java, R.id.healthEventHistoryButton to PersonHealthEventsPage::class.java)) {
            page.click(button)
            page.started(next, "p1")
        }
        val state = page.findViewById<TextView>(R.id.healthStateTextView)
        assertEquals(text(R.string.healthy_description), state.text.toString())
        val lastSync = page.findViewById<TextView>(R.id.lastSyncTimeTextView)
        // Only the fixed part of the format before its first placeholder is compared, since the
        // rest is the formatted time.
        assertTrue(lastSync.text.startsWith(text(R.string.last_sync_time).substringBefore("%")))
        lastSync.performClick()
        assertEquals(text(R.string.sync_message), toastText())
        // A saved user refreshes the fragment.
        signIn(listOf(person("p1", "health_state" to 3)))
        // A health_state of 3 gives the infected text, while the first sign-in, with no
        // health_state, showed the healthy one.
        assertEquals(text(R.string.infected_description), state.text.toString())
    }

    @Test
    fun otherPersonWithoutMeasurementsIsSentToTheHealthInfoForm() {
        signIn(listOf(person("p1"), person("p2")))
        val page = launch(PersonPage::class.java, person("p2"))
        // None of the primary-person controls shows for p2.
        for (id in listOf(R.id.scanButton, R.id.qrButton, R.id.healthEventHistoryButton, R.id.healthStateView))
            assertEquals(View.GONE, page.findViewById<View>(id).visibility)
        page.click(R.id.healthButton)
        assertEquals(text(R.string.fill_person_health_info), toastText())
        // Without height and weight, the health button asks for the health info instead of adding
        // an event, and it flags the form with the health_info extra.
        assertTrue(page.started(EditPersonPage::class.java, "p2").getBooleanExtra("health_info", false))
    }
}
