package ir.prividex.android.controller.medical.test

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.MedQr
import app.awaitMain
import app.startServer
import ir.prividex.android.R
import ir.prividex.android.controller.qr.QRScanPage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SubmitTestPageTest {
    private val server = startServer()

    @Before
    fun routes() = MedQr.serve(server, "/api/v1/test" to MedQr.json("""{"barcode": "B-1"}"""),
        "/data/rapid_test.json" to MedQr.json("""{"version": 1, "form": "rapid_test", "questions": [
            {"name": "symptoms", "title": "Symptoms", "answers": [{"id": "none", "title": "None"}, {"id": "mild", "title": "Mild"}]},
            {"name": "contact", "title": "Contact", "answers": [{"id": "no", "title": "No"}, {"id": "yes", "title": "Yes"}]}]}"""))

    @After
    fun tearDown() = server.shutdown()

    /** The page as the rapid test button opens it, with its questionnaire loaded and the form filled. */
    private fun fill(name: String, riskGroup: Int?, nationalId: String, phone: String, answers: Int): SubmitTestPage {
        val intent = Intent().putExtra("id", "rapid_test").putExtra("title", "Rapid test")
        val page = Robolectric.buildActivity(SubmitTestPage::class.java, intent).setup().get()
        val questions = page.findViewById<LinearLayout>(R.id.questionnaireLayout)
        awaitMain { questions.childCount == 2 }
        page.findViewById<EditText>(R.id.nameEditText).setText(name)
        riskGroup?.let {
            page.findViewById<View>(R.id.riskGroupButton).performClick()
            MedQr.pick(it)
        }
        page.findViewById<EditText>(R.id.nationalIdEditText).setText(nationalId)
        page.findViewById<EditText>(R.id.phoneNumberEditText).setText(phone)
        for (i in 0 until answers) {
            questions.getChildAt(i).findViewById<View>(R.id.selectedTextView).performClick()
            MedQr.pick(1)
        }
        return page
    }

    private fun scan(page: SubmitTestPage, view: Int, code: String) {
        page.findViewById<View>(view).performClick()
        val scan = shadowOf(page).nextStartedActivityForResult
        assertEquals(QRScanPage::class.java.name, scan.intent.component?.className)
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("code", code))
    }

    @Test
    fun submitsTheTest() {
        val page = fill("Reza Karimi", 1, "", "", 2)
        assertEquals("Rapid test", page.findViewById<TextView>(R.id.actionBarTitleTextView).text.toString())
        assertEquals("Mild", page.findViewById<LinearLayout>(R.id.questionnaireLayout).getChildAt(0)
            .findViewById<TextView>(R.id.selectedTextView).text.toString())
        scan(page, R.id.nationalCodeQrCodeImageView, "0012345679")
        scan(page, R.id.barcodeQrCodeImageView, "B-1")
        page.findViewById<View>(R.id.nationalityButton).performClick()
        MedQr.pick(1)
        page.findViewById<View>(R.id.resultButton).performClick()
        MedQr.pick(1)
        assertEquals("Positive", page.findViewById<TextView>(R.id.resultTextView).text.toString())

        page.findViewById<View>(R.id.submitButton).performClick()
        val body = JSONObject(MedQr.take(server, "/api/v1/test").body.readUtf8())
        assertEquals("Reza Karimi", body.getString("name"))
        assertEquals("0012345679", body.getString("national_id"))
        assertEquals("B-1", body.getString("barcode"))
        assertEquals(1, body.getInt("nationality"))
        assertEquals(1, body.getInt("result"))
        val data = body.getJSONObject("data")
        assertEquals("rapid_test", data.getString("form"))
        assertEquals("mild", data.getString("item_symptoms"))
        assertEquals("yes", data.getString("item_contact"))
        awaitMain { page.isFinishing }
        assertEquals(page.getString(R.string.test_result_success), MedQr.toast())
    }

    @Test
    fun refusesBadInput() {
        for ((page, error) in listOf(
            fill("Re", 1, "0012345679", "", 2) to R.string.esm_error,
            fill("Reza", null, "0012345679", "", 2) to R.string.risk_group_error,
            fill("Reza", 1, "12", "", 2) to R.string.national_code_error,
            fill("Reza", 1, "0012345679", "0912", 2) to R.string.mobile_number_error,
            fill("Reza", 1, "0012345679", "", 1) to R.string.questionnaire_error)) {
            page.findViewById<View>(R.id.submitButton).performClick()
            assertEquals(page.getString(error), MedQr.toast())
        }
        assertEquals(emptyList<String>(), MedQr.sent(server).filter { it == "/api/v1/test" })
    }

    @Test
    fun closesWithoutItsExtrasOrQuestionnaire() {
        assertEquals(true, Robolectric.buildActivity(SubmitTestPage::class.java).setup().get().isFinishing)
        MedQr.serve(server)
        val page = Robolectric.buildActivity(SubmitTestPage::class.java,
            Intent().putExtra("id", "rapid_test").putExtra("title", "Rapid test")).setup().get()
        awaitMain { page.isFinishing }
    }
}
