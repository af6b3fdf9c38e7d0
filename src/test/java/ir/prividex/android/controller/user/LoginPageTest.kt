/*
 * Drives LoginPage. Choosing a risk group and typing a full phone number registers the user,
 * stores the register state, phone number and activation deadline, and opens ActivatePage. Bad
 * numbers or a missing risk group show their toast and send nothing. Routes answers register with
 * a 120-second activate_ttl, answers 404 elsewhere, and records each request.
 */
package ir.prividex.android.controller.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.*
import app.account.api.AccountManager
import app.util2.getLong
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LoginPageTest : ServerTest() {
    private val routes = Routes(server) {
        if (it.path.endsWith("/user/register")) json("{\"phone_number\":\"09123456789\",\"activate_ttl\":120}")
        else json("{}", 404)
    }

    /** RegisterFragment opens the page with a plain intent. */
    private fun open() = launch(LoginPage::class.java)

    @Test
    fun phoneAndRiskGroupRegisterAndOpenActivatePage() {
        val page = open()
        page.findViewById<View>(R.id.riskGroupTextView).performClick()
        // Picks the third entry of risk_group_types; its index 2 is what gets sent as risk_group.
        pick(2)
        assertEquals(page.resources.getStringArray(R.array.risk_group_types)[2],
                page.findViewById<TextView>(R.id.riskGroupTextView).text.toString())
        // Persian digits; the phone watcher submits at the eleventh character.
        page.findViewById<EditText>(R.id.phoneNumberEditText).setText("۰۹۱۲۳۴۵۶۷۸۹")

        awaitMain { page.isFinishing }
        val sent = JSONObject(routes.to("/user/register").single().body.readUtf8())
        assertEquals("09123456789", sent.getString("phone_number"))
        assertEquals(2, sent.getInt("risk_group"))
        assertEquals(1, AccountManager.getRegisterState())
        assertEquals("09123456789", AccountManager.currentUserPhone)
        // activate_ttl is stored as an absolute time in milliseconds, 120 s past the clock, so the
        // time left must lie within 10 s below 120000.
        val left = getLong("activate_ttl", 0L) - System.currentTimeMillis()
        assertTrue(left in 110_000..120_000)
        page.started(ActivatePage::class.java)
        assertEquals(page.getString(R.string.activate_code_sent_message), toastText())
    }

    @Test
    fun wrongNumberOrNoRiskGroupShowsItsToastAndSendsNothing() {
        val page = open()
        val phone = page.findViewById<EditText>(R.id.phoneNumberEditText)
        // Seven digits do not reach the eleven-character auto-submit, so the click triggers the
        // check.
        phone.setText("0912345")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(page.getString(R.string.mobile_number_error), toastText())

        ShadowToast.reset()
        // Eleven digits submit by themselves, and this number, whose first digit is 1, is
        // rejected.
        phone.setText("19123456789")
        assertEquals(page.getString(R.string.mobile_number_error), toastText())
        phone.setText("09123456789")
        // A valid number with no risk group chosen fails on the risk group instead.
        assertEquals(page.getString(R.string.risk_group_error), toastText())

        // The pause gives any stray register request time to arrive before the test asserts that
        // none came.
        Thread.sleep(300)
        assertTrue(routes.to("/user/register").isEmpty())
        // The register state stays 0, its value before registration.
        assertEquals(0, AccountManager.getRegisterState())
    }
}
