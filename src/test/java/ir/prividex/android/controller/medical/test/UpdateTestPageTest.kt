package ir.prividex.android.controller.medical.test

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.MedQr
import app.awaitMain
import app.startServer
import ir.prividex.android.R
import ir.prividex.android.controller.qr.QRScanPage
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTestPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    private fun open() = Robolectric.buildActivity(UpdateTestPage::class.java).setup().get()

    @Test
    fun putsThePickedResult() {
        MedQr.serve(server, "/api/v1/test/B-7/result" to MedQr.json("""{"barcode": "B-7", "result": 0}"""))
        val page = open()
        page.findViewById<View>(R.id.qrCodeImageView).performClick()
        val scan = shadowOf(page).nextStartedActivityForResult
        assertEquals(QRScanPage::class.java.name, scan.intent.component?.className)
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("code", "B-7"))
        page.findViewById<View>(R.id.resultButton).performClick()
        MedQr.pick(0)
        page.findViewById<View>(R.id.submitButton).performClick()

        val request = MedQr.take(server, "/api/v1/test/B-7/result")
        assertEquals("PUT", request.method)
        assertEquals(0, JSONObject(request.body.readUtf8()).getInt("result"))
        awaitMain { MedQr.toast() == page.getString(R.string.test_result_success) }
    }

    @Test
    fun refusesWithoutAResultAndTellsOfAnUnknownBarcode() {
        MedQr.serve(server, "/api/v1/test/B-8/result" to MockResponse().setResponseCode(404))
        val page = open()
        page.findViewById<EditText>(R.id.barcodeEditText).setText("B-8")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(page.getString(R.string.test_result_error), MedQr.toast())
        assertEquals(emptyList<String>(), MedQr.sent(server).filter { it.contains("/test/") })

        page.findViewById<View>(R.id.resultButton).performClick()
        MedQr.pick(1)
        page.findViewById<View>(R.id.submitButton).performClick()
        MedQr.take(server, "/api/v1/test/B-8/result")
        awaitMain { MedQr.toast() == page.getString(R.string.test_result_not_found_error) }
    }
}
