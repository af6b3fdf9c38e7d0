/*
 * Checks reporting a patient. The form is filled through fillPatient, the national id comes from a
 * scanned QR code, and the post to the medic people endpoint carries name, risk group, national id
 * and phone. After success the form is cleared. Each bad field stops the submit with its own
 * toast.
 */
package ir.prividex.android.controller.medical.medic

import android.view.View
import android.widget.EditText
import app.*
import ir.prividex.android.R
import org.junit.Assert.assertEquals
import org.junit.Test

class ReportPatientPageTest : ServerTest() {
    private fun fill(name: String, riskGroup: Int?, nationalId: String, phone: String) =
        launch(ReportPatientPage::class.java).apply { fillPatient(name, riskGroup, nationalId, phone) }

    @Test
    fun scansAndReportsAPatient() {
        server.answerPaths("/api/v1/user/medic/people" to json("""{"id": 1}"""))
        // The national id is left empty here and filled by the scan below.
        val page = fill("Sara Ahmadi", 2, "", "09121234567")
        scan(page, R.id.qrCodeImageView, "0012345679")

        page.findViewById<View>(R.id.submitButton).performClick()
        val body = server.bodyTo("/api/v1/user/medic/people")
        assertEquals("Sara Ahmadi", body.getString("name"))
        assertEquals(2, body.getInt("risk_group"))
        assertEquals("0012345679", body.getString("national_id"))
        assertEquals("09121234567", body.getString("phone_number"))
        awaitMain { toastText() == page.getString(R.string.report_patient_success) }
        assertEquals("", page.findViewById<EditText>(R.id.nameEditText).text.toString())
        // Clearing also resets the risk group selection to -1, meaning none.
        assertEquals(-1, page.riskGroupIndex)
    }

    @Test
    fun refusesBadInput() {
        // All four pages are launched as the list is built, each with exactly one wrong field: a
        // two-letter name, no risk group, a wrong last digit and a short phone. An empty phone
        // passes.
        for ((page, error) in listOf(
            fill("Sa", 0, "0012345679", "") to R.string.esm_error,
            fill("Sara", null, "0012345679", "") to R.string.risk_group_error,
            fill("Sara", 0, "0012345670", "") to R.string.national_code_error,
            fill("Sara", 0, "0012345679", "0912") to R.string.mobile_number_error)) {
            page.findViewById<View>(R.id.submitButton).performClick()
            assertEquals(page.getString(error), toastText())
        }
        // Checked once after all four submits.
        server.noRequestTo("/api/v1/user/medic")
    }
}
