/*
 * Checks updating a test result by barcode. The barcode, scanned or typed, names the result path,
 * and the picked result's index goes out in a PUT. A 404 ends in the not-found toast. Without a
 * picked result the page refuses before any request.
 */
package ir.prividex.android.controller.medical.test

import android.view.View
import android.widget.EditText
import app.*
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class UpdateTestPageTest : ServerTest() {
    private fun open() = launch(UpdateTestPage::class.java)

    @Test
    fun putsThePickedResult() {
        server.answerPaths("/api/v1/test/B-7/result" to json("{}"))
        val page = open()
        scan(page, R.id.qrCodeImageView, "B-7")
        page.findViewById<View>(R.id.resultButton).performClick()
        pick(0)
        page.findViewById<View>(R.id.submitButton).performClick()

        val request = server.takeRequestTo("/api/v1/test/B-7/result")
        assertEquals("PUT", request.method)
        // Picking index 0 sends result 0.
        assertEquals(0, JSONObject(request.body.readUtf8()).getInt("result"))
        awaitMain { toastText() == page.getString(R.string.test_result_success) }
    }

    @Test
    fun refusesWithoutAResultAndTellsOfAnUnknownBarcode() {
        server.answerPaths("/api/v1/test/B-8/result" to json("", 404))
        val page = open()
        // Typing the barcode stands in for scanning it.
        page.findViewById<EditText>(R.id.barcodeEditText).setText("B-8")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(page.getString(R.string.test_result_error), toastText())
        // The missing result is caught before any request, so nothing reaches the server.
        server.noRequestTo("/api/v1/test/")

        page.findViewById<View>(R.id.resultButton).performClick()
        pick(1)
        page.findViewById<View>(R.id.submitButton).performClick()
        server.takeRequestTo("/api/v1/test/B-8/result")
        awaitMain { toastText() == page.getString(R.string.test_result_not_found_error) }
    }
}
