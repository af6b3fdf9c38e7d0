package ir.prividex.android.controller.family

import android.widget.LinearLayout
import android.widget.TextView
import app.*
import app.account.api.AccountManager
import app.events.*
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.EditPersonPage
import ir.prividex.android.controller.family.person.SharePersonPage
import ir.prividex.android.controller.qr.QRPage
import ir.prividex.android.controller.user.LoginPage
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EventsPageTest {
    private val server = startServer()

    @Before
    fun setUp() = clearEvents()

    @After
    fun tearDown() = server.shutdown()

    /** Toolbar action [index]: 0 share, 1 QR, 2 edit, 3 delete. */
    private fun EventsPage.action(index: Int) = findViewById<LinearLayout>(R.id.actionBarLeftBox).getChildAt(index).performClick()

    @Test
    fun listsThePersonsEventsAndItsActionsOpenThePagesForThePerson() {
        signIn(listOf(person("p1")))
        storeEvent("p1", 5, "2024-03-25T08:00:00")
        storeEvent("p1", 6, "2024-03-25T09:00:00")
        storeEvent("p1", 0, "2024-03-25T10:00:00")
        val page = launch(EventsPage::class.java, person("p1"))
        assertEquals("Person p1", page.findViewById<TextView>(R.id.actionBarTitleTextView).text.toString())
        val list = page.findViewById<LinearLayout>(R.id.mainLayout)
        assertEquals(listOf("Health event", "2 tracked locations"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleTextView).text.toString() })

        for ((index, target) in listOf(SharePersonPage::class.java, QRPage::class.java, EditPersonPage::class.java).withIndex()) {
            page.action(index)
            page.started(target, "p1")
        }
    }

    @Test
    fun qrWithoutLoginAsksToLogIn() {
        val page = launch(EventsPage::class.java, person("p1"))
        page.action(1)
        assertEquals(text(R.string.please_login), toastText())
        page.started(LoginPage::class.java)
    }

    @Test
    fun deleteSendsTheRequestOnlyAfterConfirmAndSavesTheFamilyReturned() {
        signIn(listOf(person("p1")))
        val routes = Routes { if (it.method == "DELETE") json(family(listOf(person("p0"))).toString()) else MockResponse().setResponseCode(404) }
        server.dispatcher = routes
        val page = launch(EventsPage::class.java, person("p1"))
        page.action(3)
        idle()
        assertTrue(routes.to("/user/people/p1").isEmpty()) // nothing before the confirm
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.yesTextView).performClick()
        awaitMain { page.isFinishing }
        assertEquals("DELETE", routes.to("/user/people/p1").single().method)
        assertEquals("p0", AccountManager.getPrimaryPerson()!!.id)
    }
}
