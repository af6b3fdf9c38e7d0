/*
 * Robolectric tests of the family tab of HomePage. Each test signs a user in with a list of people
 * and a permission through the shared helpers, then opens the tab with show(). It then checks the
 * order of the rows and which page each button starts. The granted permission decides whether the
 * add-patient button shows.
 */
package app.family.list

import android.view.View
import android.widget.*
import app.*
import ir.prividex.android.R
import ir.prividex.android.controller.family.patiatent.AddPatientPage
import ir.prividex.android.controller.family.person.*
import ir.prividex.android.controller.home.HomePage
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FamilyFragmentTest {
    /** The home page's family tab, opened by a tap on its navigation item. */
    private fun show() = launch(HomePage::class.java).apply {
        click(R.id.action_family)
        idle()
        // Asserting here stops a test early if the tap did not swap in the family fragment, so
        // later view lookups cannot land on another tab's views.
        assertTrue(currentFragment is FamilyFragment)
    }

    @Test
    fun listsOverdueFirstAndOpensPersonAddPersonAndAddPatient() {
        signIn(listOf(person("p1"), person("p2", "checkup_overdue" to true), person("p3"), person("p4", "checkup_overdue" to true)),
            "moragheb_salamat")
        val activity = show()
        val rows = activity.findViewById<LinearLayout>(R.id.mainLayout)
        // Overdue people come first, and each group keeps the order of the sign-in list: p2 and
        // p4, then p1 and p3.
        assertEquals(listOf("Person p2", "Person p4", "Person p1", "Person p3"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() })
        rows.getChildAt(0).performClick()
        activity.started(PersonPage::class.java, "p2")
        activity.click(R.id.addPersonButton)
        activity.started(AddPersonPage::class.java)
        // The add-patient button shows here because the sign-in granted moragheb_salamat; the next
        // test signs in without it and expects GONE.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.addNewPatientButton).visibility)
        activity.click(R.id.addNewPatientButton)
        activity.started(AddPatientPage::class.java)
    }

    @Test
    fun addPatientNeedsTheHealthGuardPermission() {
        signIn(listOf(person("p1")))
        assertEquals(View.GONE, show().findViewById<View>(R.id.addNewPatientButton).visibility)
    }
}
