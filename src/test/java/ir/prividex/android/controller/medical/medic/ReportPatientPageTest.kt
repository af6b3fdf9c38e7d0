package ir.prividex.android.controller.medical.medic

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.MedQr
import app.awaitMain
import app.startServer
import ir.prividex.android.R
import ir.prividex.android.controller.qr.QRScanPage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReportPatientPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    private fun fill(name: String, riskGroup: Int?, nationalId: String, phone: String): ReportPatientPage {
        val page = Robolectric.buildActivity(ReportPatientPage::class.java).setup().get()
        page.findViewById<EditText>(R.id.nameEditText).setText(name)
        riskGroup?.let {
            page.findViewById<View>(R.id.riskGroupButton).performClick()
            MedQr.pick(it)
        }
        page.findViewById<EditText>(R.id.nationalIdEditText).setText(nationalId)
        page.findViewById<EditText>(R.id.phoneNumberEditText).setText(phone)
        return page
    }

    @Test
    fun scansAndReportsAPatient() {
        MedQr.serve(server, "/api/v1/user/medic/people" to MedQr.json("""{"id": 1}"""))
        val page = fill("Sara Ahmadi", 2, "", "09121234567")
        page.findViewById<View>(R.id.qrCodeImageView).performClick()
        val scan = shadowOf(page).nextStartedActivityForResult
        assertEquals(QRScanPage::class.java.name, scan.intent.component?.className)
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("code", "0012345679"))
        assertEquals("0012345679", page.findViewById<EditText>(R.id.nationalIdEditText).text.toString())

        page.findViewById<View>(R.id.submitButton).performClick()
        val body = JSONObject(MedQr.take(server, "/api/v1/user/medic/people").body.readUtf8())
        assertEquals("Sara Ahmadi", body.getString("name"))
        assertEquals(2, body.getInt("risk_group"))
        assertEquals("0012345679", body.getString("national_id"))
        assertEquals("09121234567", body.getString("phone_number"))
        awaitMain { MedQr.toast() == page.getString(R.string.report_patient_success) }
        assertEquals("", page.findViewById<EditText>(R.id.nameEditText).text.toString())
        assertEquals(-1, page.pendingRequest)
    }

    @Test
    fun refusesBadInput() {
        for ((page, error) in listOf(
            fill("Sa", 0, "0012345679", "") to R.string.esm_error,
            fill("Sara", null, "0012345679", "") to R.string.risk_group_error,
            fill("Sara", 0, "0012345670", "") to R.string.national_code_error,
            fill("Sara", 0, "0012345679", "0912") to R.string.mobile_number_error)) {
            page.findViewById<TextView>(R.id.submitButton).performClick()
            assertEquals(page.getString(error), MedQr.toast())
        }
        assertEquals(emptyList<String>(), MedQr.sent(server).filter { it.contains("medic") })
    }
}
