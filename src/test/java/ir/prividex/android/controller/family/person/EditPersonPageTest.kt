package ir.prividex.android.controller.family.person

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountManager
import app.answerPaths
import app.awaitMain
import app.family
import app.person
import app.takeRequestTo
import app.signIn
import app.startServer
import app.text
import app.toastText
import ir.prividex.android.R
import ir.prividex.android.controller.event.AddHealthEventPage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditPersonPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    /** PersonPage's edit action and the health event button pass the person as JSON under "person". */
    private fun open(person: JSONObject, healthInfoOnly: Boolean = false): EditPersonPage {
        signIn(listOf(person("p1"), person))
        server.answerPaths("/api/v1/user/people/p2" to family(listOf(person("p1"), person("p2", "name" to "Sara K", "height" to 180))).toString())
        val intent = Intent(RuntimeEnvironment.getApplication(), EditPersonPage::class.java).putExtra("person", person.toString())
        if (healthInfoOnly) intent.putExtra("health_info", true)
        return Robolectric.buildActivity(EditPersonPage::class.java, intent).setup().get()
    }

    private fun EditPersonPage.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    @Test
    fun prefilledFormPutsTheChanges() {
        val page = open(person("p2", "name" to "Sara", "risk_group" to 1, "national_id" to "0012345679", "height" to 170, "weight" to 70))
        assertEquals("Sara", page.findViewById<EditText>(R.id.nameEditText).text.toString())
        assertEquals("170", page.findViewById<EditText>(R.id.heightEditText).text.toString())
        assertEquals(page.resources.getStringArray(R.array.risk_group_types)[1], page.findViewById<TextView>(R.id.riskGroupTextView).text)
        page.type(R.id.nameEditText, "Sara K")
        page.type(R.id.heightEditText, "180")
        page.findViewById<View>(R.id.submitButton).performClick()
        val request = server.takeRequestTo("/api/v1/user/people/p2")
        val body = JSONObject(request.body.readUtf8())
        awaitMain { page.isFinishing }
        assertEquals("PUT", request.method)
        assertEquals("Sara K", body.getString("name"))
        assertEquals(1, body.getInt("risk_group"))
        assertEquals(180, body.getInt("height"))
        assertEquals(70, body.getInt("weight"))
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(180, AccountManager.findPersonById("p2")!!.height)
    }

    @Test
    fun healthInfoOnlyModeAsksForHeightAndWeightThenOpensTheHealthEvent() {
        val page = open(person("p2", "name" to "Sara", "risk_group" to 1), healthInfoOnly = true)
        assertEquals(View.GONE, page.findViewById<View>(R.id.personInfoLayout).visibility)
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(text(R.string.height_error), toastText())
        page.type(R.id.heightEditText, "180")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(text(R.string.weight_error), toastText())
        assertFalse(page.isFinishing)
        page.type(R.id.weightEditText, "75")
        page.findViewById<View>(R.id.submitButton).performClick()
        val body = JSONObject(server.takeRequestTo("/api/v1/user/people/p2").body.readUtf8())
        awaitMain { page.isFinishing }
        assertEquals(75, body.getInt("weight"))
        val next = shadowOf(page).nextStartedActivity
        assertEquals(AddHealthEventPage::class.java.name, next.component!!.className)
        assertEquals("p2", JSONObject(next.getStringExtra("person")!!).getString("id"))
    }
}
