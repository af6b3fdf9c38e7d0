package ir.prividex.android.controller.family.person

import android.view.View
import android.widget.*
import app.*
import app.account.api.AccountManager
import app.family.listeners.HomeFragment
import ir.prividex.android.R
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PersonPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    private fun PersonPage.clickAction(index: Int) = findViewById<LinearLayout>(R.id.actionBarLeftBox).getChildAt(index).performClick()

    @Test
    fun showsThePersonSharesEditsAndDeletesAfterConfirm() {
        signIn(listOf(person("p1"), person("p2", "name" to "Sara")))
        server.answerPaths("/api/v1/user/people/p2" to family(listOf(person("p1"))).toString())
        val page = launch(PersonPage::class.java, person("p2", "name" to "Sara"))
        assertEquals("Sara", page.findViewById<TextView>(R.id.actionBarTitleTextView).text.toString())
        assertTrue(page.supportFragmentManager.findFragmentById(R.id.mainFrameLayout) is HomeFragment)
        page.clickAction(0)
        page.started(SharePersonPage::class.java, "p2")
        page.clickAction(1)
        page.started(EditPersonPage::class.java, "p2")
        page.clickAction(2)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesTextView).performClick()
        assertEquals("DELETE", server.takeRequestTo("/api/v1/user/people/p2").method)
        awaitMain { page.isFinishing }
        assertNull(AccountManager.findPersonById("p2"))
    }

    @Test
    fun thePrimaryPersonHasNoDeleteAction() {
        signIn(listOf(person("p1"), person("p2")))
        assertEquals(2, launch(PersonPage::class.java, person("p1")).findViewById<LinearLayout>(R.id.actionBarLeftBox).childCount)
    }
}
