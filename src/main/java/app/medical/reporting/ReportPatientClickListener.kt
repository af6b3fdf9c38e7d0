/*
 * Checks the patient report form and, when every rule passes, posts the patient's name and risk
 * group index, plus any non-empty national id and mobile number, to the people endpoint with the
 * user's token. The checks run in a fixed order: a name of at least three characters, a chosen
 * risk group, a valid ten-digit national id, then the mobile number. The first failure shows its
 * toast and ends the click. On success the form is cleared so that another patient can be entered.
 */
package app.medical.reporting

import app.account.api.UserEndpoints
import app.util2.TextNormalizer
import app.util2.ToastUtils
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import android.view.View
import ir.prividex.android.R
import ir.prividex.android.controller.medical.medic.ReportPatientPage
import org.json.JSONObject

class ReportPatientClickListener(val page: ReportPatientPage) : View.OnClickListener {

    override fun onClick(v: View?) {

        // input validation

        val hasInputError: Boolean

        // Length is taken from the raw text, so a name of three spaces passes.
        hasInputError = if (this.page.findViewById<EditText>(R.id.nameEditText).text.toString().length < 3) {

            ToastUtils.showToastRes(this.page, R.string.esm_error)
            true
        } else if (this.page.riskGroupIndex == -1) {

            // riskGroupIndex stays -1 until RiskGroupClickListener stores a selection, and the
            // success handler resets it to -1.
            ToastUtils.showToastRes(this.page, R.string.risk_group_error)
            true
        } else {
            val nationalId = TextNormalizer.normalize(this.page.findViewById<EditText>(R.id.nationalIdEditText).text.toString())

            // national id check: weighted sum of the first nine digits modulo 11 gives the check digit
            var isNationalIdInvalid = true
            // The national id is required here, and any length other than 10 fails. Example:
            // 1234567891 sums to 210 with weights 10 down to 2, and 210 % 11 = 1. The check digit
            // is therefore 1, which equals the tenth digit, so it passes.
            if (nationalId.length == 10) {
                val positionWeightMap = intArrayOf(10, 9, 8, 7, 6, 5, 4, 3, 2)
                var weightSum = 0

                for (positionItem in 0..8) {

                    weightSum += Character.getNumericValue(nationalId[positionItem]) * positionWeightMap[positionItem]
                }
                val remainder = weightSum % 11

                //if remainder less than 2 -> it is the check digit, otherwise check digit must be 11 - remainder

                val checkDigit = if (remainder >= 2) 11 - remainder else remainder
                val tenthDigit = Character.getNumericValue(nationalId[9])

                //check if checkDigit is correct or not

                isNationalIdInvalid = checkDigit != tenthDigit
            }

            if (isNationalIdInvalid) {

                ToastUtils.showToastRes(this.page, R.string.national_code_error)
                true
            } else {
                val mobileNumber = this.page.findViewById<EditText>(R.id.phoneNumberEditText).text.toString()

                // The mobile number is optional: empty passes, and otherwise it must be at least
                // 11 characters. The raw text is measured before normalization, so 10 characters
                // fail and 11 pass.
                if (mobileNumber.isEmpty() || mobileNumber.length >= 11) {

                    false
                } else {

                    ToastUtils.showToastRes(this.page, R.string.mobile_number_error)
                    true
                }
            }
        }

        if (hasInputError) {

            return
        }

        // send report patient request

        val patientName = this.page.findViewById<EditText>(R.id.nameEditText).text.toString()
        // Values are read again after validation. The name is sent as typed, while the id and
        // mobile number are normalized.
        val patientNationalId =
            TextNormalizer.normalize(this.page.findViewById<EditText>(R.id.nationalIdEditText).text.toString())
        val patientMobileNumber =
            TextNormalizer.normalize(this.page.findViewById<EditText>(R.id.phoneNumberEditText).text.toString())
        val patientRiskGroup = this.page.riskGroupIndex

        val url = UserEndpoints.peopleUrl
        // Failed responses are dropped without a message, and only a success resets anything.
        val host = object : ApiHost {
            override fun getActivity(): Activity? = page
            override fun isOnline(): Boolean = true
            override fun handleResponse(response: ApiResponse) {
                if (response.isSuccessful) {

                    val message = this@ReportPatientClickListener.page.getString(R.string.report_patient_success)
                    ToastUtils.showToast(page, message)

                    //resets form

                    this@ReportPatientClickListener.page.findViewById<EditText>(R.id.nameEditText).setText("")
                    this@ReportPatientClickListener.page.findViewById<EditText>(R.id.nationalIdEditText)
                        .setText("")
                    this@ReportPatientClickListener.page.findViewById<EditText>(R.id.phoneNumberEditText)
                        .setText("")
                    // Setting -1 again means a new risk group must be chosen before the next
                    // report can pass validation.
                    this@ReportPatientClickListener.page.riskGroupIndex = -1
                    val riskGroupTextView =
                        this@ReportPatientClickListener.page.findViewById<TextView>(R.id.riskGroupTextView)
                    riskGroupTextView.text = ""
                }
            }
        }

        val parameters = JSONObject()
        parameters.put("name", patientName)
        // The risk group is sent as the dialog index, not as its label.
        parameters.put("risk_group", patientRiskGroup)

        //append non-empty values

        if (patientNationalId.isNotEmpty()) {

            parameters.put("national_id", patientNationalId)
        }
        if (patientMobileNumber.isNotEmpty()) {

            parameters.put("phone_number", patientMobileNumber)
        }
        // The post is asynchronous, and the form is cleared only once the success response
        // arrives.
        HttpClient.instance.postAsyncWithToken(url, parameters, host)
    }
}
