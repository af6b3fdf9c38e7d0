/*
 * Checks looking up a health state by national id. A valid id is sent as the code query of the
 * health state request, and the answer's color and message open the health state page as extras. A
 * wrong id stops at a toast.
 */
package ir.prividex.android.controller.person

import app.*
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.HealthStatePage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PersonCheckPageTest : ServerTest() {
    private fun check(nationalId: String) = launch(PersonCheckPage::class.java).apply {
        type(R.id.nationalIdEditText, nationalId)
        click(R.id.submitButton)
    }

    @Test
    fun checksByNationalId() {
        // The national id itself is the code queried.
        server.answerPaths("/api/v1/user/health_state_by_qr_code?code=0012345679" to json("""{"color": -1096636, "message": "Sara: Infected"}"""))
        val page = check("0012345679")
        server.takeRequestTo("/api/v1/user/health_state_by_qr_code?code=0012345679")
        awaitMain { shadowOf(page).peekNextStartedActivity() != null }
        val intent = page.started(HealthStatePage::class.java)
        // The color is passed through as the same int.
        assertEquals(-1096636, intent.getIntExtra("color", 0))
        assertEquals("Sara: Infected", intent.getStringExtra("message"))
    }

    @Test
    fun refusesAWrongNationalId() {
        val page = check("0012345670")
        assertEquals(page.getString(R.string.national_code_error), toastText())
        // No request to the health state path was made.
        server.noRequestTo("/api/v1/user/health_state")
    }
}
