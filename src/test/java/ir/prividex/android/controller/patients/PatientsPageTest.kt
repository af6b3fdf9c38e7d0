/*
 * Checks that the patients page lists each province of the saved summary, one row per province
 * with its name and patient count.
 */
package ir.prividex.android.controller.patients

import android.widget.LinearLayout
import android.widget.TextView
import app.util2.putString2
import ir.prividex.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PatientsPageTest {

    @Test
    fun listsEveryProvinceOfTheSavedSummary() {
        // The key carries a version suffix, and the page reads the summary saved under exactly
        // this key.
        putString2(
            "patients_data_v1.3.4.1",
            "{\"provinces\":[{\"name\":\"Province A\",\"patients\":[6,8,11]},{\"name\":\"Province B\",\"patients\":[4]}]}"
        )

        val page = Robolectric.buildActivity(PatientsPage::class.java).setup().get()

        val rows = page.findViewById<LinearLayout>(R.id.mainLayout)
        assertEquals(2, rows.childCount)
        assertEquals("Province A", rows.getChildAt(0).findViewById<TextView>(R.id.nameTextView).text.toString())
        // The count is the last value of the patients list and the change is its difference from
        // the one before: 11 minus 8 gives +3.
        assertEquals("Patients: 11 (+3)", rows.getChildAt(0).findViewById<TextView>(R.id.patientsTextView).text.toString())
        // A single count is all new.
        assertEquals("Patients: 4 (+4)", rows.getChildAt(1).findViewById<TextView>(R.id.patientsTextView).text.toString())
        assertEquals("Patients", page.findViewById<TextView>(R.id.actionBarTitleTextView).text.toString())
    }
}
