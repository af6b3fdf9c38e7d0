package ir.prividex.android.controller.medical.medic

import android.widget.EditText
import android.widget.TextView
import app.MedQrTest
import app.account.api.AccountManager
import app.awaitMain
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class MedicRegisterPageTest : MedQrTest() {
    private fun submit(nationalId: String, code: String): MedicRegisterPage {
        val page = Robolectric.buildActivity(MedicRegisterPage::class.java).setup().get()
        page.findViewById<EditText>(R.id.nationalIdEditText).setText(nationalId)
        page.findViewById<EditText>(R.id.medicalCodeEditText).setText(code)
        page.findViewById<TextView>(R.id.submitButton).performClick()
        return page
    }

    @Test
    fun registersAndRefreshesTheUser() {
        AccountManager.setRegisterState(2)
        serve("/api/v1/user/medic/register" to json("{}"),
            "/api/v1/user/profile" to json("""{"is_medic": true, "permissions": ["medic"]}"""))
        val page = submit("۰۰۱۲۳۴۵۶۷۹", "M-77")
        val request = take("/api/v1/user/medic/register")
        assertEquals("POST", request.method)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("0012345679", body.getString("national_id"))
        assertEquals("M-77", body.getString("mc_code"))
        awaitMain { page.isFinishing }
        assertTrue(AccountManager.currentUser.isMedic())
        assertEquals(page.getString(R.string.medic_register_success), toast())
    }

    @Test
    fun refusesBadInput() {
        for ((id, code, error) in listOf(
            Triple("0012345678", "M-77", R.string.national_code_error),
            Triple("0012345679", "", R.string.medical_code_error))) {
            val page = submit(id, code)
            assertEquals(page.getString(error), toast())
        }
        assertFalse(sent("medic"))
    }
}
