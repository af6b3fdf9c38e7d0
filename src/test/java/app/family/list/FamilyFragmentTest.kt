package app.family.list

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.person
import app.signIn
import ir.prividex.android.R
import ir.prividex.android.controller.family.patiatent.AddPatientPage
import ir.prividex.android.controller.family.person.AddPersonPage
import ir.prividex.android.controller.family.person.PersonPage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FamilyFragmentTest {
    private fun show(): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, FamilyFragment()).commitNow()
        return activity
    }

    private fun FragmentActivity.click(view: View) = view.performClick().let { shadowOf(this).nextStartedActivity }

    @Test
    fun listsOverdueFirstAndOpensPersonAddPersonAndAddPatient() {
        signIn(listOf(person("p1"), person("p2", "checkup_overdue" to true), person("p3"), person("p4", "checkup_overdue" to true)),
            "moragheb_salamat")
        val activity = show()
        val rows = activity.findViewById<LinearLayout>(R.id.mainLayout)
        assertEquals(listOf("Person p2", "Person p4", "Person p1", "Person p3"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.nameTextView).text.toString() })
        val personIntent = activity.click(rows.getChildAt(0))
        assertEquals(PersonPage::class.java.name, personIntent.component!!.className)
        assertEquals("p2", JSONObject(personIntent.getStringExtra("person")!!).getString("id"))
        assertEquals(AddPersonPage::class.java.name, activity.click(activity.findViewById(R.id.addPersonButton)).component!!.className)
        val addPatient = activity.findViewById<View>(R.id.addNewPatientButton)
        assertEquals(View.VISIBLE, addPatient.visibility)
        assertEquals(AddPatientPage::class.java.name, activity.click(addPatient).component!!.className)
    }

    @Test
    fun addPatientNeedsTheHealthGuardPermission() {
        signIn(listOf(person("p1")))
        assertEquals(View.GONE, show().findViewById<View>(R.id.addNewPatientButton).visibility)
    }
}
