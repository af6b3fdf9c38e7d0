package ir.prividex.android.controller.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.Routes
import app.account.api.AccountManager
import app.awaitMain
import app.json
import app.startServer
import app.util2.ToastUtils
import app.util2.getLong
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LoginPageTest {
    private val server = startServer()
    private val routes = Routes {
        if (it.path.endsWith("/user/register")) json("{\"phone_number\":\"09123456789\",\"activate_ttl\":120}")
        else json("{}", 404)
    }

    @After
    fun tearDown() = server.shutdown()

    /** RegisterFragment opens the page with a plain intent. */
    private fun open(): LoginPage {
        server.dispatcher = routes
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginPage::class.java)
        return Robolectric.buildActivity(LoginPage::class.java, intent).setup().get()
    }

    private fun toastText() = (ToastUtils.currentToast?.view as TextView?)?.text.toString()

    @Test
    fun phoneAndRiskGroupRegisterAndOpenActivatePage() {
        val page = open()
        page.findViewById<View>(R.id.riskGroupTextView).performClick()
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.mainLayout).getChildAt(2).performClick()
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
        val left = getLong("activate_ttl", 0L) - System.currentTimeMillis()
        assertTrue(left in 110_000..120_000)
        assertEquals(ActivatePage::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        assertEquals(page.getString(R.string.activate_code_sent_message), toastText())
    }

    @Test
    fun wrongNumberOrNoRiskGroupShowsItsToastAndSendsNothing() {
        val page = open()
        val phone = page.findViewById<EditText>(R.id.phoneNumberEditText)
        phone.setText("0912345")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(page.getString(R.string.mobile_number_error), toastText())

        ToastUtils.currentToast = null
        phone.setText("19123456789")
        assertEquals(page.getString(R.string.mobile_number_error), toastText())
        phone.setText("09123456789")
        assertEquals(page.getString(R.string.risk_group_error), toastText())

        Thread.sleep(300)
        assertTrue(routes.to("/user/register").isEmpty())
        assertEquals(0, AccountManager.getRegisterState())
    }
}
