package ir.prividex.android.controller.family.person

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.answerPaths
import app.awaitMain
import app.family
import app.family.listeners.HomeFragment
import app.person
import app.takeRequestTo
import app.signIn
import app.startServer
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PersonPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    /** A family tab row passes the person as JSON under "person". */
    private fun open(person: JSONObject): PersonPage {
        val intent = Intent(RuntimeEnvironment.getApplication(), PersonPage::class.java).putExtra("person", person.toString())
        return Robolectric.buildActivity(PersonPage::class.java, intent).setup().get()
    }

    private fun PersonPage.clickAction(index: Int) = findViewById<LinearLayout>(R.id.actionBarLeftBox).getChildAt(index).performClick()

    @Test
    fun showsThePersonSharesEditsAndDeletesAfterConfirm() {
        signIn(listOf(person("p1"), person("p2", "name" to "Sara")))
        server.answerPaths("/api/v1/user/people/p2" to family(listOf(person("p1"))).toString())
        val page = open(person("p2", "name" to "Sara"))
        assertEquals("Sara", page.findViewById<TextView>(R.id.actionBarTitleTextView).text.toString())
        assertTrue(page.supportFragmentManager.findFragmentById(R.id.mainFrameLayout) is HomeFragment)
        for ((action, next) in listOf(0 to SharePersonPage::class.java, 1 to EditPersonPage::class.java)) {
            page.clickAction(action)
            val intent = shadowOf(page).nextStartedActivity
            assertEquals(next.name, intent.component!!.className)
            assertEquals("p2", JSONObject(intent.getStringExtra("person")!!).getString("id"))
        }
        page.clickAction(2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesTextView).performClick()
        assertEquals("DELETE", server.takeRequestTo("/api/v1/user/people/p2").method)
        awaitMain { page.isFinishing }
        assertNull(AccountManager.findPersonById("p2"))
    }

    @Test
    fun thePrimaryPersonHasNoDeleteAction() {
        signIn(listOf(person("p1"), person("p2")))
        assertEquals(2, open(person("p1")).findViewById<LinearLayout>(R.id.actionBarLeftBox).childCount)
    }
}
