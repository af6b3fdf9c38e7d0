package ir.prividex.android.controller.family

import android.app.Activity
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.awaitMain
import app.events.*
import app.startServer
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.EditPersonPage
import ir.prividex.android.controller.family.person.SharePersonPage
import ir.prividex.android.controller.qr.QRPage
import ir.prividex.android.controller.user.LoginPage
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EventsPageTest {
    private val server = startServer()

    @Before
    fun setUp() = clearEvents()

    @After
    fun tearDown() = server.shutdown()

    private fun open(): EventsPage = Robolectric.buildActivity(EventsPage::class.java,
        Intent(RuntimeEnvironment.getApplication(), EventsPage::class.java).putExtra("person", personJson("p1").toString())).setup().get()

    /** Toolbar action [index]: 0 share, 1 QR, 2 edit, 3 delete. */
    private fun EventsPage.action(index: Int) = findViewById<LinearLayout>(R.id.actionBarLeftBox).getChildAt(index).performClick()

    private val deleted = ArrayList<String>()

    /** The DELETE gets [response]; the app's other calls at start get 404. */
    private fun answerDelete(response: MockResponse) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.method == "DELETE") response.also { deleted.add(request.path!!) } else MockResponse().setResponseCode(404)
        }
    }

    private fun Activity.next(): Intent = shadowOf(this).nextStartedActivity

    @Test
    fun listsThePersonsEventsAndItsActionsOpenThePagesForThePerson() {
        signInAs("p1")
        storeEvent("p1", 5, "2024-03-25T08:00:00")
        storeEvent("p1", 6, "2024-03-25T09:00:00")
        storeEvent("p1", 0, "2024-03-25T10:00:00")
        val page = open()
        assertEquals("Person p1", page.findViewById<TextView>(R.id.actionBarTitleTextView).text.toString())
        val list = page.findViewById<LinearLayout>(R.id.mainLayout)
        assertEquals(listOf("Health event", "2 tracked locations"),
            (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.titleTextView).text.toString() })

        for ((index, target) in listOf(SharePersonPage::class.java, QRPage::class.java, EditPersonPage::class.java).withIndex()) {
            page.action(index)
            val next = page.next()
            assertEquals(target.name, next.component!!.className)
            assertEquals("p1", JSONObject(next.getStringExtra("person")!!).getString("id"))
        }
    }

    @Test
    fun qrWithoutLoginAsksToLogIn() {
        val page = open()
        page.action(1)
        assertEquals(page.getString(R.string.please_login), (ToastUtils.currentToast!!.view as TextView).text.toString())
        assertEquals(LoginPage::class.java.name, page.next().component!!.className)
    }

    @Test
    fun deleteSendsTheRequestOnlyAfterConfirmAndSavesTheFamilyReturned() {
        signInAs("p1")
        answerDelete(MockResponse().setBody(JSONObject().put("people", JSONArray().put(personJson("p0"))).toString()))
        val page = open()
        page.action(3)
        idle()
        assertTrue(deleted.isEmpty()) // nothing before the confirm
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.yesTextView).performClick()
        awaitMain { page.isFinishing }
        assertTrue(deleted.single().endsWith("/user/people/p1"))
        assertEquals("p0", AccountManager.getPrimaryPerson()!!.id)
    }
}
