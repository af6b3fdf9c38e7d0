/*
 * Checks medic registration. The national id and medical code are posted, the profile is fetched
 * again so the current user becomes a medic, and the page closes with a success toast. Bad input
 * stops at a toast and sends no request.
 */
package ir.prividex.android.controller.medical.medic

import app.*
import app.account.api.AccountManager
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MedicRegisterPageTest : ServerTest() {
    private fun submit(nationalId: String, code: String) = launch(MedicRegisterPage::class.java).apply {
        type(R.id.nationalIdEditText, nationalId)
        type(R.id.medicalCodeEditText, code)
        click(R.id.submitButton)
    }

    @Test
    fun registersAndRefreshesTheUser() {
        AccountManager.setRegisterState(2)
        server.answerPaths("/api/v1/user/medic/register" to json("{}"),
            "/api/v1/user/profile" to json("""{"is_medic": true, "permissions": ["medic"]}"""))
        // The id is typed in another script's digits and must arrive as ASCII.
        val page = submit("۰۰۱۲۳۴۵۶۷۹", "M-77")
        val request = server.takeRequestTo("/api/v1/user/medic/register")
        assertEquals("POST", request.method)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("0012345679", body.getString("national_id"))
        assertEquals("M-77", body.getString("mc_code"))
        awaitMain { page.isFinishing }
        assertTrue(AccountManager.currentUser.isMedic())
        assertEquals(page.getString(R.string.medic_register_success), toastText())
    }

    @Test
    fun refusesBadInput() {
        // The first id differs from the accepted one only in its last digit. An empty medical code
        // is refused even with a valid id.
        for ((id, code, error) in listOf(
            Triple("0012345678", "M-77", R.string.national_code_error),
            Triple("0012345679", "", R.string.medical_code_error))) {
            val page = submit(id, code)
            assertEquals(page.getString(error), toastText())
        }
        // Checked once after both tries, so neither attempt may have reached the server.
        server.noRequestTo("/api/v1/user/medic")
    }
}
