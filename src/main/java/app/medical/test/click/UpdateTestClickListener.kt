/*
 * Sends the result picked on the update page for the test identified by the barcode field, as a
 * PUT with a token to testUrl/<barcode>/result. A result must be chosen first. The response only
 * drives toasts: one for success, or one for a 404, meaning no test with that barcode. In both
 * cases the page stays open.
 */
package app.medical.test.click

import android.view.View
import android.widget.EditText
import app.account.api.TestEndpoints
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.util2.TextNormalizer
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.medical.test.UpdateTestPage
import org.json.JSONObject

class UpdateTestClickListener(
    private val page: UpdateTestPage
) : View.OnClickListener {

    override fun onClick(v: View) {
        /* Test Result */
        if (page.resultIndex == -1) {
            ToastUtils.showToastRes(page, R.string.test_result_error)
            return
        }

        /* Parameters */
        val barcode = TextNormalizer.normalize(page.findViewById<EditText>(R.id.barcodeEditText).text.toString())
        val result = page.resultIndex

        /* Response Listener */
        val responseListener = object : ApiHost {
            override fun getActivity() = page
            override fun isOnline() = true
            override fun handleResponse(response: ApiResponse) {
                if (response.isSuccessful) {
                    val msg = page.getString(R.string.test_result_success)
                    ToastUtils.showToast(page, msg)
                }
                // The 404 case is checked separately from success; other failure codes show
                // nothing.
                if (response.statusCode == 404) {
                    val msg = page.getString(R.string.test_result_not_found_error)
                    ToastUtils.showToast(page, msg)
                }
            }
        }

        val params = JSONObject().apply {
            put("result", result)
        }

        /* Submit TestInfo */
        HttpClient.instance.putAsyncWithToken(TestEndpoints.testUrl + "/${barcode}/result", params, responseListener)
    }
}
