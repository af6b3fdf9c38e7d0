/*
 * Tests the person page, which lists a person's events and offers toolbar actions on that person.
 * Stored events are grouped into list rows. The first three actions open pages for the person, and
 * QR needs a logged-in user. Delete asks for confirmation before it sends DELETE, then saves the
 * family the server returns.
 */
package ir.prividex.android.controller.family

import android.widget.LinearLayout
import android.widget.TextView
import app.*
import app.account.api.AccountManager
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.EditPersonPage
import ir.prividex.android.controller.family.person.SharePersonPage
import ir.prividex.android.controller.qr.QRPage
import ir.prividex.android.controller.user.LoginPage
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** Toolbar actions: 0 share, 1 QR, 2 edit, 3 delete. */
class EventsPageTest : ServerTest() {
    @Before
    fun setUp() = clearEvents()

    @Test
    fun listsThePersonsEventsAndItsActionsOpenThePagesForThePerson() {
        signIn(listOf(person("p1")))
        storeEvent("p1", 5, "2024-03-25T08:00:00")
        storeEvent("p1", 6, "2024-03-25T09:00:00")
        storeEvent("p1", 0, "2024-03-25T10:00:00")
        val page = launch(EventsPage::class.java, person("p1"))
        assertEquals("Person p1", page.findViewById<TextView>(R.id.actionBarTitleTextView).text.toString())
        val list = page.findViewById<LinearLayout>(R.id.mainLayout)
        // Types 5 and 6 are counted together in one "2 tracked locations" row. The health event,
        // stored last at 10:00, is listed first.
        assertEquals(listOf("Health event", "2 tracked locations"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleTextView).text.toString() })

        // withIndex gives toolbar positions 0, 1 and 2, matching the order in the class comment.
        for ((index, target) in listOf(SharePersonPage::class.java, QRPage::class.java, EditPersonPage::class.java).withIndex()) {
            page.action(index)
            page.started(target, "p1")
        }
    }

    @Test
    fun qrWithoutLoginAsksToLogIn() {
        // No signIn here, so no user is logged in.
        val page = launch(EventsPage::class.java, person("p1"))
        page.action(1)
        assertEquals(text(R.string.please_login), toastText())
        page.started(LoginPage::class.java)
    }

    @Test
    fun deleteSendsTheRequestOnlyAfterConfirmAndSavesTheFamilyReturned() {
        signIn(listOf(person("p1")))
        // Only DELETE gets the reduced family holding p0; any other request is answered with 404.
        val routes = Routes(server) { if (it.method == "DELETE") json(family(listOf(person("p0"))).toString()) else json("", 404) }
        val page = launch(EventsPage::class.java, person("p1"))
        page.action(3)
        idle()
        assertTrue(routes.to("/user/people/p1").isEmpty()) // nothing before the confirm
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.yesTextView).performClick()
        awaitMain { page.isFinishing }
        assertEquals("DELETE", routes.to("/user/people/p1").single().method)
        // The family from the response replaces the stored one, so p0 is now the primary person.
        assertEquals("p0", AccountManager.getPrimaryPerson()!!.id)
    }
}
