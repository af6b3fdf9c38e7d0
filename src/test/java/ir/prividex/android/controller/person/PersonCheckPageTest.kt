package ir.prividex.android.controller.person

import android.view.View
import android.widget.EditText
import app.MedQrTest
import app.awaitMain
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.HealthStatePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PersonCheckPageTest : MedQrTest() {
    private fun check(nationalId: String): PersonCheckPage {
        val page = Robolectric.buildActivity(PersonCheckPage::class.java).setup().get()
        page.findViewById<EditText>(R.id.nationalIdEditText).setText(nationalId)
        page.findViewById<View>(R.id.submitButton).performClick()
        return page
    }

    @Test
    fun checksByNationalId() {
        serve("/api/v1/user/health_state_by_qr_code?code=0012345679" to json("""{"color": -1096636, "message": "Sara: Infected"}"""))
        val page = check("0012345679")
        take("/api/v1/user/health_state_by_qr_code?code=0012345679")
        awaitMain { shadowOf(page).peekNextStartedActivity() != null }
        val intent = started(page, HealthStatePage::class.java)
        assertEquals(-1096636, intent.getIntExtra("color", 0))
        assertEquals("Sara: Infected", intent.getStringExtra("message"))
    }

    @Test
    fun refusesAWrongNationalId() {
        val page = check("0012345670")
        assertEquals(page.getString(R.string.national_code_error), toast())
        assertFalse(sent("health_state"))
    }
}
