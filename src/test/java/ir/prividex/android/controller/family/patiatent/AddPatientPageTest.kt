package ir.prividex.android.controller.family.patiatent

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountManager
import app.awaitMain
import app.family
import app.json
import app.person
import app.pickInDialog
import app.takeRequestTo
import app.signIn
import app.startServer
import app.text
import app.toastText
import ir.prividex.android.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AddPatientPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun patientIsPostedThenVerifiedWithTheCode() {
        signIn(listOf(person("p1")), "moragheb_salamat")
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/api/v1/user/health_guard/people" -> json("""{"ttl":120}""")
                "/api/v1/user/health_guard/people/verify" -> json(family(listOf(person("p1"), person("p3", "name" to "Reza"))).toString())
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The family tab's add-patient button starts the page with a plain intent.
        val page = Robolectric.buildActivity(AddPatientPage::class.java,
            Intent(RuntimeEnvironment.getApplication(), AddPatientPage::class.java)).setup().get()
        page.findViewById<EditText>(R.id.nameEditText).setText("Reza")
        page.findViewById<EditText>(R.id.phoneNumberEditText).setText("09121112233")
        page.findViewById<View>(R.id.riskGroupButton).performClick()
        pickInDialog(3)
        page.findViewById<View>(R.id.submitButton).performClick()
        val body = JSONObject(server.takeRequestTo("/api/v1/user/health_guard/people").body.readUtf8())
        assertEquals("Reza", body.getString("name"))
        assertEquals(3, body.getInt("risk_group"))
        awaitMain { page.isFinishing }
        val next = shadowOf(page).nextStartedActivity
        assertEquals(AddPatientActivatePage::class.java.name, next.component!!.className)

        val activate = Robolectric.buildActivity(AddPatientActivatePage::class.java, next).setup().get()
        assertEquals("09121112233", activate.findViewById<TextView>(R.id.phoneNumberTextView).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val left = activate.findViewById<TextView>(R.id.activateCodeTTLTextView).text.toString()
        assertTrue(left, left == "02:00" || left == "01:59")
        // The fifth digit submits by itself.
        activate.findViewById<EditText>(R.id.activateCodeEditText).setText("12345")
        val verify = JSONObject(server.takeRequestTo("/api/v1/user/health_guard/people/verify").body.readUtf8())
        assertEquals("09121112233", verify.getString("phone_number"))
        assertEquals("12345", verify.getString("code"))
        awaitMain { activate.isFinishing }
        assertEquals(text(R.string.add_patient_success), toastText())
        assertEquals("Reza", AccountManager.findPersonById("p3")!!.name)
    }
}
