/*
 * Tests of MedicalFragment hosted in a plain activity, checking which buttons show for a given
 * role and set of permissions. open() saves a config in which each rapid-test button names the
 * permissions that reveal it, and the record-result entry names the permission for the report and
 * update buttons. It then signs a user in, builds the activity and commits the fragment. The
 * controller is kept so a test can pause and resume the same activity after signing in again.
 */
package app.ui.medical

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.*
import app.util2.putString2
import ir.prividex.android.R
import ir.prividex.android.controller.medical.medic.MedicRegisterPage
import ir.prividex.android.controller.medical.medic.ReportPatientPage
import ir.prividex.android.controller.medical.test.SubmitTestPage
import ir.prividex.android.controller.medical.test.UpdateTestPage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController

class MedicalFragmentTest : ServerTest() {
    private lateinit var controller: ActivityController<AppCompatActivity>

    /** The medical tab for a user with [permission]. */
    private fun open(permission: String, medic: Boolean): AppCompatActivity {
        // The config is saved before the fragment is created, so it is in place when the fragment
        // first lays out.
        putString2("config_data", """{"rapid_test_buttons": {"extra_buttons": [
            {"id": "rapid_test", "title": "Rapid test", "show_on_permission": ["rapid_test"]},
            {"id": "pcr", "title": "PCR", "show_on_permission": ["pcr_test"]}],
            "record_result_button_on_permission": ["record_test_result"]}}""")
        signIn(listOf(), permission, medic = medic)
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MedicalFragment()).commitNow()
        return activity
    }

    @Test
    fun buttonsFollowRoleAndPermissions() {
        // A non-medic with rapid_test keeps the register button and gets only the rapid-test extra
        // button, since pcr needs pcr_test.
        val activity = open("rapid_test", false)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reportPatientButton).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.updateTestResultButton).visibility)
        val buttons = activity.findViewById<LinearLayout>(R.id.rapidTestButtons)
        assertEquals(1, buttons.childCount)
        assertEquals("Rapid test", buttons.getChildAt(0).findViewById<TextView>(R.id.button).text.toString())

        // An extra button starts SubmitTestPage with its config id and title.
        buttons.getChildAt(0).performClick()
        val intent = activity.started(SubmitTestPage::class.java)
        assertEquals("rapid_test", intent.getStringExtra("id"))
        assertEquals("Rapid test", intent.getStringExtra("title"))
        activity.findViewById<View>(R.id.medicRegisterButton).performClick()
        activity.started(MedicRegisterPage::class.java)
    }

    @Test
    fun medicWithResultPermissionReportsAndUpdates() {
        // A medic with record_test_result loses the register button and the extra buttons but
        // gains report and update.
        val activity = open("record_test_result", true)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.medicRegisterButton).visibility)
        assertEquals(0, activity.findViewById<LinearLayout>(R.id.rapidTestButtons).childCount)
        activity.findViewById<View>(R.id.reportPatientButton).performClick()
        activity.started(ReportPatientPage::class.java)
        activity.findViewById<View>(R.id.updateTestResultButton).performClick()
        activity.started(UpdateTestPage::class.java)
    }

    @Test
    fun buttonsHiddenForTheOldRoleShowAgainOnResume() {
        val activity = open("", false)
        // The user changes after the fragment has laid out for an empty permission; the pause and
        // resume are what make it read the new role and permissions.
        signIn(listOf(), "record_test_result", medic = true)
        controller.pause().resume()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.medicRegisterButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.reportPatientButton).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.updateTestResultButton).visibility)
    }
}
