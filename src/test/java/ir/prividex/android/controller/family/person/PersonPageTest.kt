/*
 * Checks the person page: the action bar shows the person's name, the frame holds the home
 * fragment, and the action bar offers share, edit and delete actions. Deleting sends DELETE for
 * the person, and once the page closes the account no longer holds that person. The first
 * signed-in person gets no delete action.
 */
package ir.prividex.android.controller.family.person

import android.view.View
import android.widget.*
import app.*
import app.account.api.AccountManager
import app.family.listeners.HomeFragment
import ir.prividex.android.R
import org.junit.*
import org.junit.Assert.*
import org.robolectric.shadows.ShadowDialog

class PersonPageTest : ServerTest() {
    @Test
    fun showsThePersonSharesEditsAndDeletesAfterConfirm() {
        signIn(listOf(person("p1"), person("p2", "name" to "Sara")))
        // The delete answer lists only p1, which is why p2 can no longer be found afterwards.
        server.answerPaths("/api/v1/user/people/p2" to json(family(listOf(person("p1"))).toString()))
        val page = launch(PersonPage::class.java, person("p2", "name" to "Sara"))
        assertEquals("Sara", page.findViewById<TextView>(R.id.actionBarTitleTextView).text.toString())
        assertTrue(page.supportFragmentManager.findFragmentById(R.id.mainFrameLayout) is HomeFragment)
        page.action(0)
        page.started(SharePersonPage::class.java, "p2")
        page.action(1)
        page.started(EditPersonPage::class.java, "p2")
        page.action(2)
        // Delete asks first; the request goes out only once yes is clicked.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesTextView).performClick()
        assertEquals("DELETE", server.takeRequestTo("/api/v1/user/people/p2").method)
        awaitMain { page.isFinishing }
        assertNull(AccountManager.findPersonById("p2"))
    }

    @Test
    fun thePrimaryPersonHasNoDeleteAction() {
        signIn(listOf(person("p1"), person("p2")))
        // p1 gets two actions here, where p2 had three.
        assertEquals(2, launch(PersonPage::class.java, person("p1")).findViewById<LinearLayout>(R.id.actionBarLeftBox).childCount)
    }
}
