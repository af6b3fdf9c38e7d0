/*
 * Tests the edit-person form for person p2, opened with that person as an extra. It shows the
 * stored values, PUTs the changed ones and saves the family the server returns, so p2's height
 * becomes the server's 180. With health_info it hides the person fields and insists on height and
 * then weight. After saving, it opens the health event page for the same person. A risk group with
 * no entry in risk_group_types leaves that field blank.
 */
package ir.prividex.android.controller.family.person

import android.app.Activity
import android.view.View
import android.widget.*
import app.*
import app.account.api.AccountManager
import ir.prividex.android.R
import ir.prividex.android.controller.event.AddHealthEventPage
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf

class EditPersonPageTest : ServerTest() {
    /** As PersonPage's edit action opens it; the health event button adds health_info. */
    private fun open(person: JSONObject, vararg extras: Pair<String, Any>): EditPersonPage {
        signIn(listOf(person("p1"), person))
        // The answer always gives p2 a height of 180, whatever was sent.
        server.answerPaths("/api/v1/user/people/p2" to json(family(listOf(person("p1"), person("p2", "height" to 180))).toString()))
        return launch(EditPersonPage::class.java, person, *extras)
    }

    @Test
    fun prefilledFormPutsTheChanges() {
        val page = open(person("p2", "name" to "Sara", "risk_group" to 1, "national_id" to "0012345679", "height" to 170, "weight" to 70))
        fun shown(id: Int) = page.findViewById<TextView>(id).text.toString()
        assertEquals("Sara 170 " + page.resources.getStringArray(R.array.risk_group_types)[1],
            shown(R.id.nameEditText) + " " + shown(R.id.heightEditText) + " " + shown(R.id.riskGroupTextView))
        page.type(R.id.nameEditText, "Sara K")
        page.type(R.id.heightEditText, "180")
        page.click(R.id.submitButton)
        // takeRequestTo returns the whole request, so the method can be checked along with the
        // body.
        val request = server.takeRequestTo("/api/v1/user/people/p2")
        val body = JSONObject(request.body.readUtf8())
        awaitMain { page.isFinishing }
        assertEquals("PUT Sara K 1 180 70", request.method + " " +
            listOf("name", "risk_group", "height", "weight").joinToString(" ") { body.getString(it) })
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals(180, AccountManager.findPersonById("p2")!!.height)
    }

    @Test
    fun healthInfoOnlyModeAsksForHeightAndWeightThenOpensTheHealthEvent() {
        val page = open(person("p2", "risk_group" to 1), "health_info" to true)
        assertEquals(View.GONE, page.findViewById<View>(R.id.personInfoLayout).visibility)
        // Each pass submits with the field still empty, checks its error and then fills it in;
        // height is filled before weight is checked.
        for ((field, error) in listOf(R.id.heightEditText to R.string.height_error, R.id.weightEditText to R.string.weight_error)) {
            page.click(R.id.submitButton)
            assertEquals(text(error), toastText())
            page.type(field, "75")
        }
        page.click(R.id.submitButton)
        assertEquals(75, server.bodyTo("/api/v1/user/people/p2").getInt("weight"))
        awaitMain { page.isFinishing }
        page.started(AddHealthEventPage::class.java, "p2")
    }

    @Test
    fun aRiskGroupOutsideTheListOpensTheFormWithTheFieldEmpty() {
        val page = open(person("p2", "name" to "Sara", "risk_group" to 9))
        assertEquals("Sara", page.findViewById<TextView>(R.id.nameEditText).text.toString())
        assertEquals("", page.findViewById<TextView>(R.id.riskGroupTextView).text.toString())
    }
}
