/*
 * Checks the new-test form, builds a JSON body from its fields and questionnaire answers, and
 * posts it with a token to the test endpoint. The checks run in a fixed order, and the first
 * failure shows a toast and returns, so each tap reports at most one error. On a successful
 * response the page shows a success toast and closes.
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
import ir.prividex.android.controller.medical.test.SubmitTestPage
import org.json.JSONObject

class SubmitTestClickListener(
    private val page: SubmitTestPage
) : View.OnClickListener {

    override fun onClick(v: View) {

        /* Name */
        if (page.findViewById<EditText>(R.id.nameEditText).text.toString().length < 3) {
            ToastUtils.showToastRes(page, R.string.esm_error)
            return
        }

        // An index of -1 means nothing was chosen from that picker; nationality below uses the
        // same convention.
        if (page.riskGroupIndex == -1) {
            ToastUtils.showToastRes(page, R.string.risk_group_error)
            return
        } else if (!isValidNationalId(TextNormalizer.normalize(page.findViewById<EditText>(R.id.nationalIdEditText).text.toString()))) {
            ToastUtils.showToastRes(page, R.string.national_code_error)
            return
        } else if (page.nationalityIndex == -1) {
            ToastUtils.showToastRes(page, R.string.nationality_error)
            return
        }

        /* Phone Number */
        val phoneNumber = page.findViewById<EditText>(R.id.phoneNumberEditText).text.toString()
        // An empty phone number is allowed; a non-empty one needs at least 11 characters, measured
        // before normalisation, and longer input passes.
        if (phoneNumber.isNotEmpty()) {
            if (phoneNumber.length < 11) {
                ToastUtils.showToastRes(page, R.string.mobile_number_error)
                return
            }
        }

        /* Questionnaire */
        if (page.testData.questions.any { it.selectedItem == "" }) {
            ToastUtils.showToastRes(page, R.string.questionnaire_error)
            return
        }

        /* Response Listener */
        val responseListener = object : ApiHost {
            override fun getActivity() = page
            override fun isOnline() = true
            override fun handleResponse(response: ApiResponse) {
                // Only success is handled; any other response leaves the page open with no message
                // from here.
                if (response.isSuccessful) {
                    val msg = page.getString(R.string.test_result_success)
                    ToastUtils.showToast(page, msg)
                    page.finish(); return
                }
            }
        }

        /* Parameters */
        val name = page.findViewById<EditText>(R.id.nameEditText).text.toString()
        val phone = TextNormalizer.normalize(page.findViewById<EditText>(R.id.phoneNumberEditText).text.toString())
        val nationalId = TextNormalizer.normalize(page.findViewById<EditText>(R.id.nationalIdEditText).text.toString())
        val barcode = TextNormalizer.normalize(page.findViewById<EditText>(R.id.barcodeEditText).text.toString())

        val api = page.testData

        val nationality = page.nationalityIndex
        val params = JSONObject().apply {
            put("name", name)
            put("phone_number", phone)
            put("nationality", nationality)
            put("barcode", barcode);
            put("result", page.resultIndex)
            put("national_id", nationalId)
            // Answers go in a nested object keyed "item_" plus the question name, beside the
            // questionnaire's version and form; JSONObject.put replaces existing keys, so two
            // questions with the same name keep only the last answer.
            put("data", JSONObject().apply {
                put("version", api.version)
                put("form", api.form)
                api.questions.forEach {
                    put("item_" + it.name, it.selectedItem)
                }
            })
        }

        /* Submit TestInfo */
        HttpClient.instance.postAsyncWithToken(TestEndpoints.testUrl, params, responseListener)
    }

    /* Ten digits, the last one being the check digit of the weighted sum of the first nine */
    private fun isValidNationalId(nationalId: String): Boolean {
        // Any input that is not exactly ten characters long fails before the check digit is
        // computed.
        if (nationalId.length != 10) return false
        val weights = intArrayOf(10, 9, 8, 7, 6, 5, 4, 3, 2)
        var sum = 0
        for (index in 0 until 9) {
            sum += Character.getNumericValue(nationalId[index]) * weights[index]
        }
        val remainder = sum % 11
        // Remainders 0 and 1 are used as the check digit directly, and 2 to 10 give 11 minus the
        // remainder. Example: for 1234567891 the weighted sum is 10+18+24+28+30+30+28+24+18 = 210,
        // and 210 % 11 = 1, so the check digit is 1 and the ID passes.
        val checkDigit = if (remainder >= 2) 11 - remainder else remainder
        return checkDigit == Character.getNumericValue(nationalId[9])
    }
}
