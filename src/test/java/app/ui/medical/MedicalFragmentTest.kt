package app.ui.medical

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.MedQr
import app.util2.putString2
import ir.prividex.android.R
import ir.prividex.android.controller.medical.medic.ReportPatientPage
import ir.prividex.android.controller.medical.test.SubmitTestPage
import ir.prividex.android.controller.medical.test.UpdateTestPage
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MedicalFragmentTest {
    @Before
    fun config() = putString2("config_data", """{"rapid_test_buttons": {"extra_buttons": [
        {"id": "rapid_test", "title": "Rapid test", "show_on_permission": ["rapid_test"]},
        {"id": "pcr", "title": "PCR", "show_on_permission": ["pcr_test"]}],
        "record_result_button_on_permission": ["record_test_result"]}}""")

    private fun open(): AppCompatActivity {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MedicalFragment()).commitNow()
        return activity
    }

    @Test
    fun buttonsFollowRoleAndPermissions() {
        MedQr.saveUser("""{"permissions": ["rapid_test"], "is_medic": false}""")
        val activity = open()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.medicRegisterButton).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.reportPatientButton).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.updateTestResultButton).visibility)
        val buttons = activity.findViewById<LinearLayout>(R.id.rapidTestButtons)
        assertEquals(1, buttons.childCount)
        assertEquals("Rapid test", buttons.getChildAt(0).findViewById<TextView>(R.id.button).text.toString())

        buttons.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(SubmitTestPage::class.java.name, intent.component?.className)
        assertEquals("rapid_test", intent.getStringExtra("id"))
        assertEquals("Rapid test", intent.getStringExtra("title"))
    }

    @Test
    fun medicWithResultPermissionReportsAndUpdates() {
        MedQr.saveUser("""{"permissions": ["record_test_result"], "is_medic": true}""")
        val activity = open()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.medicRegisterButton).visibility)
        assertEquals(0, activity.findViewById<LinearLayout>(R.id.rapidTestButtons).childCount)
        activity.findViewById<View>(R.id.reportPatientButton).performClick()
        assertEquals(ReportPatientPage::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        activity.findViewById<View>(R.id.updateTestResultButton).performClick()
        assertEquals(UpdateTestPage::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }
}
