package ir.prividex.android.controller.medical.test

import android.view.View
import android.widget.EditText
import app.MedQrTest
import app.awaitMain
import ir.prividex.android.R
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric

class UpdateTestPageTest : MedQrTest() {
    private fun open() = Robolectric.buildActivity(UpdateTestPage::class.java).setup().get()

    @Test
    fun putsThePickedResult() {
        serve("/api/v1/test/B-7/result" to json("{}"))
        val page = open()
        scan(page, R.id.qrCodeImageView, "B-7")
        page.findViewById<View>(R.id.resultButton).performClick()
        pick(0)
        page.findViewById<View>(R.id.submitButton).performClick()

        val request = take("/api/v1/test/B-7/result")
        assertEquals("PUT", request.method)
        assertEquals(0, JSONObject(request.body.readUtf8()).getInt("result"))
        awaitMain { toast() == page.getString(R.string.test_result_success) }
    }

    @Test
    fun refusesWithoutAResultAndTellsOfAnUnknownBarcode() {
        serve("/api/v1/test/B-8/result" to MockResponse().setResponseCode(404))
        val page = open()
        page.findViewById<EditText>(R.id.barcodeEditText).setText("B-8")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(page.getString(R.string.test_result_error), toast())
        assertFalse(sent("/test/"))

        page.findViewById<View>(R.id.resultButton).performClick()
        pick(1)
        page.findViewById<View>(R.id.submitButton).performClick()
        take("/api/v1/test/B-8/result")
        awaitMain { toast() == page.getString(R.string.test_result_not_found_error) }
    }
}
