/*
 * Checks the medic registration form on the given page and, if it passes, posts the national id
 * and medical code to the registration endpoint with the user's token. Validation runs in a fixed
 * order: the ten-digit national id check first, then a non-empty medical code. The first failure
 * shows its toast and ends the click. On a successful post a success toast is shown and a forced
 * user refresh is started. Only when that refresh also succeeds is the toast shown again and the
 * page finished.
 */
package app.medical.reporting

import app.account.api.AccountManager
import app.account.api.UserEndpoints
import app.util2.TextNormalizer
import app.util2.ToastUtils
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import android.app.Activity
import android.view.View
import android.widget.EditText
import ir.prividex.android.R
import ir.prividex.android.controller.medical.medic.MedicRegisterPage
import org.json.JSONObject

class MedicRegisterClickListener(val page: MedicRegisterPage) : View.OnClickListener {
    override fun onClick(view: View?) {

        // input validation

        val hasInputError: Boolean

        val nationalIdInput = TextNormalizer.normalize(page.findViewById<EditText>(R.id.nationalIdEditText).text.toString())

        // national id check: weighted sum of the first nine digits modulo 11 gives the check digit
        var isNationalIdInvalid = true
        // Any length other than 10 leaves isNationalIdInvalid true, so empty input fails here.
        if (nationalIdInput.length == 10) {
            val positionWeightMap = intArrayOf(10, 9, 8, 7, 6, 5, 4, 3, 2)
            var weightSum = 0

            for (positionItem in 0..8) {

                weightSum += Character.getNumericValue(nationalIdInput[positionItem]) * positionWeightMap[positionItem]
            }
            // Example: for 1234567891 the sum is 1*10+2*9+...+9*2 = 210, and 210 % 11 = 1, so the
            // check digit is 1 and matches the tenth digit. A sum of 2 would instead give 11 - 2 =
            // 9.
            val remainder = weightSum % 11

            //if remainder less than 2 -> it is the check digit, otherwise check digit must be 11 - remainder

            val checkDigit = if (remainder >= 2) 11 - remainder else remainder
            isNationalIdInvalid = checkDigit != Character.getNumericValue(nationalIdInput[9])
        }

        // Only the first failing rule is reported. The medical code is only checked for emptiness,
        // on its raw text before normalization.
        hasInputError = if (isNationalIdInvalid) {

            ToastUtils.showToastRes(this.page, R.string.national_code_error)
            true
        } else if (page.findViewById<EditText>(R.id.medicalCodeEditText).text.toString().isEmpty()) {

            ToastUtils.showToastRes(this.page, R.string.medical_code_error)
            true
        } else {
            false
        }

        if (hasInputError) {

            return
        }

        // send request

        val url = UserEndpoints.registerUrl
        // Host for the registration call: it hands the page over as its activity and reports
        // itself online without checking. A response that is not successful is ignored, with no
        // toast.
        val host = object : ApiHost {
            override fun getActivity(): Activity? = page
            override fun isOnline(): Boolean = true
            override fun handleResponse(response: ApiResponse) {
                if (response.isSuccessful) {

                    ToastUtils.showToastRes(page, R.string.medic_register_success)

                    // The nested host returns no activity. The page is finished only from this
                    // inner success, so a failed refresh leaves the page open after the first
                    // toast.
                    AccountManager.shared.refreshUserIfStale(true, object : ApiHost {
                        override fun getActivity(): Activity? = null
                        override fun isOnline(): Boolean = true
                        override fun handleResponse(response: ApiResponse) {
                            if (response.isSuccessful) {

                                ToastUtils.showToastRes(page, R.string.medic_register_success)
                                page.finish()
                            }
                        }
                    })
                }
            }
        }

        val parameters = JSONObject()

        // Both fields are read again rather than reusing nationalIdInput, and both are normalized
        // before sending.
        val nationalId = TextNormalizer.normalize(page.findViewById<EditText>(R.id.nationalIdEditText).text.toString())
        val medicalCode = TextNormalizer.normalize(page.findViewById<EditText>(R.id.medicalCodeEditText).text.toString())

        //append non-empty values

        if (nationalId.isNotEmpty()) {

            parameters.put("national_id", nationalId)
        }
        if (medicalCode.isNotEmpty()) {

            parameters.put("mc_code", medicalCode)
        }

        // The post is asynchronous, so onClick returns before either host callback runs.
        HttpClient.instance.postAsyncWithToken(url, parameters, host)
    }
}
