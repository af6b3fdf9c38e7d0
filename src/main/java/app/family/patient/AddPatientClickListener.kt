/*
 * Validates the add-patient form, then registers the patient with the health-guard people
 * endpoint. Checks run in the order name, risk group, national ID, phone, and only the first
 * failure shows a toast. On a successful response the server's ttl in seconds becomes an absolute
 * expiry time stored under add_patient_ttl. The page is then replaced by AddPatientActivatePage,
 * which carries the phone number.
 */
package app.family.patient

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.account.api.AccountManager
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.util2.TextNormalizer
import app.util2.ToastUtils
import app.util2.putLong
import ir.prividex.android.R
import ir.prividex.android.controller.family.patiatent.AddPatientActivatePage
import ir.prividex.android.controller.family.patiatent.AddPatientPage
import org.json.JSONObject
import java.util.Calendar

class AddPatientClickListener(private val page: AddPatientPage) : View.OnClickListener {

    override fun onClick(v: View?) {
        var error = false
        // Names shorter than three characters are rejected; this length counts the untrimmed text.
        if (page.findViewById<EditText>(R.id.nameEditText).text.length < 3) {
            ToastUtils.showToastRes(page, R.string.esm_error)
            error = true
        } else if (page.riskGroupIndex == -1) {
            ToastUtils.showToastRes(page, R.string.risk_group_error)
            error = true
        } else {
            // National ID and phone number are optional; an empty field skips its check.
            val nationalId = page.findViewById<EditText>(R.id.nationalIdEditText).text.toString().trim()
            if (nationalId.isNotEmpty()) {
                val normalizedNationalId = TextNormalizer.normalize(nationalId)
                // The last digit is a check digit over the weighted sum of the first nine digits mod 11
                if (normalizedNationalId.length != 10 || (normalizedNationalId.take(9).mapIndexed { index, c ->
                        Character.getNumericValue(c) * (10 - index)
                    }.sum() % 11).let {
                        // Remainders 0 and 1 are the check digit themselves, and others give 11
                        // minus the remainder: for 000000001 the sum is 1*2 = 2, so the tenth
                        // digit must be 9.
                        if (it >= 2) 11 - it else it
                    } != Character.getNumericValue(normalizedNationalId[9])) {
                    ToastUtils.showToastRes(page, R.string.national_code_error)
                    error = true
                }
            }
            if (!error) {
                val phoneNumber = page.findViewById<EditText>(R.id.phoneNumberEditText).text.toString().trim()
                // A non-empty phone number needs at least 11 characters; longer values pass.
                if (phoneNumber.isNotEmpty() && phoneNumber.length < 11) {
                    ToastUtils.showToastRes(page, R.string.mobile_number_error)
                    error = true
                }
            }
        }
        if (error)
            return
        val name = page.findViewById<EditText>(R.id.nameEditText).text.toString().trim()
        // The payload uses normalized values, and an empty national ID or phone number is left out
        // of the JSON.
        val nationalId = TextNormalizer.normalize(page.findViewById<EditText>(R.id.nationalIdEditText).text.toString())
        val phoneNumber = TextNormalizer.normalize(page.findViewById<EditText>(R.id.phoneNumberEditText).text.toString())
        val riskGroupIndex = page.riskGroupIndex

        HttpClient.instance.postAsyncWithToken(AccountManager.healthGuardPeopleUrl, JSONObject().apply {
            put("name", name)
            put("risk_group", riskGroupIndex)
            if (nationalId.isNotEmpty())
                put("national_id", nationalId)
            if (phoneNumber.isNotEmpty())
                put("phone_number", phoneNumber)
        }, object : ApiHost {
            override fun getActivity(): Activity {
                return page
            }

            override fun isOnline() = true

            override fun handleResponse(response: ApiResponse) {
                // An unsuccessful response leaves the form open, with no further action here.
                if (!response.isSuccessful)
                    return
                val ttl = response.jsonBody.getInt("ttl")

                // The ttl is in seconds: a ttl of 120 stores now plus 120000 ms, which
                // TtlCountdownRunnable counts down.
                putLong("add_patient_ttl", Calendar.getInstance().time.time + ttl.times(1000L))
                val extras = Bundle()
                extras.putString("phone_number", phoneNumber)

                page.startActivity(
                    Intent(
                        page,
                        AddPatientActivatePage::class.java
                    ).putExtras(
                        extras
                    )
                )
                // Finishing the form means back navigation from the activation page does not
                // return to it.
                page.finish()
            }

        })
    }
}
