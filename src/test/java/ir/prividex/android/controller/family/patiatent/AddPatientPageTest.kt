/*
 * Follows adding a patient in two steps. The form posts the name, phone number and risk group. The
 * activation page then shows the phone number and counts down the code's ttl until five typed
 * digits send the code for verification. The family in the verify response is saved, so the new
 * person can be found by id.
 */
package ir.prividex.android.controller.family.patiatent

import android.widget.TextView
import app.*
import app.account.api.AccountManager
import ir.prividex.android.R
import org.junit.*
import org.junit.Assert.*
import org.robolectric.*
import java.time.Duration

class AddPatientPageTest : ServerTest() {
    @Test
    fun patientIsPostedThenVerifiedWithTheCode() {
        signIn(listOf(person("p1")), "moragheb_salamat")
        server.answerPaths("/api/v1/user/health_guard/people/verify" to json(family(listOf(person("p1"), person("p3", "name" to "Reza"))).toString()),
            "/api/v1/user/health_guard/people" to json("""{"ttl":120}"""))
        val page = launch(AddPatientPage::class.java)
        page.type(R.id.nameEditText, "Reza")
        page.type(R.id.phoneNumberEditText, "09121112233")
        page.click(R.id.riskGroupButton)
        pick(3)
        page.click(R.id.submitButton)
        val body = server.bodyTo("/api/v1/user/health_guard/people")
        assertEquals("Reza 3", body.getString("name") + " " + body.getInt("risk_group"))
        awaitMain { page.isFinishing }
        val next = page.started(AddPatientActivatePage::class.java)

        val activate = Robolectric.buildActivity(AddPatientActivatePage::class.java, next).setup().get()
        assertEquals("09121112233", activate.findViewById<TextView>(R.id.phoneNumberTextView).text.toString())
        // A ttl of 120 seconds shows as 02:00; after the 600 ms wait the countdown may already
        // read 01:59.
        idle(Duration.ofMillis(600))
        val left = activate.findViewById<TextView>(R.id.activateCodeTTLTextView).text.toString()
        assertTrue(left, left == "02:00" || left == "01:59")
        activate.type(R.id.activateCodeEditText, "12345") // the fifth digit submits by itself
        val verify = server.bodyTo("/api/v1/user/health_guard/people/verify")
        assertEquals("09121112233 12345", verify.getString("phone_number") + " " + verify.getString("code"))
        awaitMain { activate.isFinishing }
        assertEquals(text(R.string.add_patient_success), toastText())
        // p3 exists only in the verify response, so finding it shows that response was saved.
        assertEquals("Reza", AccountManager.findPersonById("p3")!!.name)
    }
}
