/*
 * Checks a national ID and then fetches that person's health state. A non-empty entry must pass
 * the 10-digit check-digit test, or a toast is shown and nothing is sent. Otherwise the ID goes to
 * AccountManager.getHealthStateByQrCode. A successful reply opens HealthStatePage.
 */
package app.person

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import app.account.api.AccountManager
import app.network.ApiHost
import app.network.ApiResponse
import app.util2.ActivityUtils
import app.util2.TextNormalizer
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.HealthStatePage
import ir.prividex.android.controller.person.PersonCheckPage

class PersonCheckClickListener(val page: PersonCheckPage) : View.OnClickListener {
    override fun onClick(view: View?) {
        var hasError = false
        val nationalId = page.findViewById<EditText>(R.id.nationalIdEditText).text.toString()
        // An empty field skips validation, and the request goes out with an empty ID.
        if (nationalId.length > 0) {
            val normalized = TextNormalizer.normalized(nationalId)
            // Starts true, so any normalized length other than 10 fails.
            var isNotValid = true
            // Check digit: weight the first nine digits 10 down to 2, sum, and take the sum mod 11
            // as the remainder. If it is below 2 the last digit must equal it, otherwise 11 minus it.
            // Example: 0000000019 gives a sum of 2, remainder 2, and 11 - 2 = 9 matches the last digit.
            if (normalized.length == 10) {
                var sum = 0
                val weights = intArrayOf(10, 9, 8, 7, 6, 5, 4, 3, 2)
                for (i in 0..8) {
                    sum += Character.getNumericValue(normalized[i]) * weights[i]
                }
                val remainder = sum % 11
                // Low-remainder case: 0000000000 gives sum 0 and remainder 0, which is below 2 and
                // equals the last digit, so it passes.
                if ((if (remainder < 2) remainder else 11 - remainder) == Character.getNumericValue(normalized[9])) {
                    isNotValid = false
                }
            }
            if (isNotValid) {
                ToastUtils.showToastRes(page, R.string.national_code_error)
                hasError = true
            }
        }
        if (hasError) {
            return
        }
        // The request carries the text as typed; the normalized copy is used only for the check.
        AccountManager.shared.getHealthStateByQrCode(nationalId, object : ApiHost {
            override fun getActivity(): Activity? = page

            override fun isLoading(): Boolean
                = ActivityUtils.isLoading(this)
            override fun isOnline(): Boolean
                = true

            override fun handleResponse(response: ApiResponse) {
                // Unsuccessful responses show nothing; on success, the color and message fields
                // are passed to HealthStatePage as extras under the same names.
                if (response.isSuccessful) {
                    page.startActivity(Intent(page, HealthStatePage::class.java).putExtras(Bundle().apply {
                        putInt("color", response.jsonBody.getInt("color"))
                        putString("message", response.jsonBody.getString("message"))
                    }))
                }
            }
        })
    }
}
