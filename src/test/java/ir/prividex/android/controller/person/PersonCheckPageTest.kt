package ir.prividex.android.controller.person

import android.view.View
import android.widget.EditText
import app.MedQr
import app.awaitMain
import app.startServer
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.HealthStatePage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PersonCheckPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    private fun check(nationalId: String): PersonCheckPage {
        val page = Robolectric.buildActivity(PersonCheckPage::class.java).setup().get()
        page.findViewById<EditText>(R.id.nationalIdEditText).setText(nationalId)
        page.findViewById<View>(R.id.submitButton).performClick()
        return page
    }

    @Test
    fun checksByNationalId() {
        MedQr.serve(server, "/api/v1/user/health_state_by_qr_code?code=0012345679" to
            MedQr.json("""{"color": -1096636, "message": "Sara: Infected", "health_state": 2}"""))
        val page = check("0012345679")
        MedQr.take(server, "/api/v1/user/health_state_by_qr_code?code=0012345679")
        awaitMain { shadowOf(page).peekNextStartedActivity() != null }
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(HealthStatePage::class.java.name, intent.component?.className)
        assertEquals(-1096636, intent.getIntExtra("color", 0))
        assertEquals("Sara: Infected", intent.getStringExtra("message"))
    }

    @Test
    fun refusesAWrongNationalId() {
        val page = check("0012345670")
        assertEquals(page.getString(R.string.national_code_error), MedQr.toast())
        assertEquals(emptyList<String>(), MedQr.sent(server).filter { it.contains("health_state") })
    }
}
