package ir.prividex.android.controller.family.person

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.account.api.AccountManager
import app.answerPaths
import app.person
import app.family
import app.pickInDialog
import app.takeRequestTo
import app.signIn
import app.startServer
import app.text
import app.awaitMain
import app.toastText
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AddPersonPageTest {
    private val server = startServer()

    @Before
    fun setUp() {
        signIn(listOf(person("p1")))
        server.answerPaths("/api/v1/user/people" to family(listOf(person("p1"), person("p2", "name" to "Sara"))).toString())
    }

    @After
    fun tearDown() = server.shutdown()

    /** The family tab's add button starts the page with a plain intent. */
    private fun submit(name: String, riskGroup: Int?, nationalId: String, phone: String): AddPersonPage {
        val page = Robolectric.buildActivity(AddPersonPage::class.java,
            Intent(RuntimeEnvironment.getApplication(), AddPersonPage::class.java)).setup().get()
        page.findViewById<EditText>(R.id.nameEditText).setText(name)
        page.findViewById<EditText>(R.id.nationalIdEditText).setText(nationalId)
        page.findViewById<EditText>(R.id.phoneNumberEditText).setText(phone)
        if (riskGroup != null) {
            page.findViewById<View>(R.id.riskGroupButton).performClick()
            pickInDialog(riskGroup)
        }
        page.findViewById<View>(R.id.submitButton).performClick()
        return page
    }

    @Test
    fun submitPostsThePersonAndSavesTheFamily() {
        val page = submit("Sara", 2, "0012345679", "09121234567")
        val body = JSONObject(server.takeRequestTo("/api/v1/user/people").body.readUtf8())
        awaitMain { page.isFinishing }
        assertEquals("Sara", body.getString("name"))
        assertEquals(2, body.getInt("risk_group"))
        assertEquals("0012345679", body.getString("national_id"))
        assertEquals("09121234567", body.getString("phone_number"))
        assertEquals("Sara", AccountManager.currentUser.people[1].name)
        assertEquals(text(R.string.add_person_success), toastText())
    }

    @Test
    fun nationalIdNeedsTenDigitsEndingInItsCheckDigit() {
        for (wrong in listOf("0012345678", "001234567", "00123456790")) {
            val page = submit("Sara", 0, wrong, "")
            assertEquals(text(R.string.national_code_error), toastText())
            assertFalse(page.isFinishing)
        }
        // 1234567891: the weighted sum 210 leaves 1, which is the check digit itself; Persian digits count.
        for ((typed, sent) in listOf("1234567891" to "1234567891", "۰۰۱۲۳۴۵۶۷۹" to "0012345679")) {
            val page = submit("Sara", 0, typed, "")
            assertEquals(sent, JSONObject(server.takeRequestTo("/api/v1/user/people").body.readUtf8()).getString("national_id"))
            awaitMain { page.isFinishing }
        }
    }

    @Test
    fun theFirstFailingCheckShowsItsMessage() {
        assertEquals(text(R.string.esm_error), submit("Al", 0, "", "").let { toastText() })
        assertEquals(text(R.string.risk_group_error), submit("Sara", null, "", "").let { toastText() })
        val page = submit("Sara", 1, "", "0912")
        assertEquals(text(R.string.mobile_number_error), toastText())
        assertFalse(page.isFinishing)
    }
}
