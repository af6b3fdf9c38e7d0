/*
 * Registers a phone number. It checks the number against a mobile pattern and requires a chosen
 * risk group, then posts both to AccountManager.registerUrl. On success, it stores register state
 * 1, the phone as returned by the server and the activation TTL, then moves from LoginPage to
 * ActivatePage.
 */
package app.ui.register

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.account.api.AccountManager
import app.network.ApiHost
import app.network.ApiResponse
import app.util2.ActivityUtils
import app.network.HttpClient
import app.util2.TextNormalizer
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.user.ActivatePage
import ir.prividex.android.controller.user.LoginPage
import org.json.JSONObject
import java.util.regex.Pattern

class LoginSubmitListener(val page: LoginPage) : View.OnClickListener {
    override fun onClick(v: View) {
        var hasError = false
        val phone = TextNormalizer.normalized(page.findViewById<EditText>(R.id.phoneNumberEditText).text.toString())
        // Accepts exactly 11 characters, 09 followed by nine digits, applied after normalization.
        val matcher = Pattern.compile("^09[0-9]{9}$").matcher(phone)
        if (!matcher.matches()) {
            ToastUtils.showToastRes(page, R.string.mobile_number_error)
            hasError = true
        } else if (page.riskGroup == -1) {
            ToastUtils.showToastRes(page, R.string.risk_group_error)
            hasError = true
        }
        if (hasError) {
            return
        }
        val phoneNumber = TextNormalizer.normalized(page.findViewById<EditText>(R.id.phoneNumberEditText).text.toString())
        val riskGroup = page.riskGroup
        val callback = object : ApiHost {
            override fun getActivity(): Activity? = page

            override fun isLoading(): Boolean
                = ActivityUtils.isLoading(this)
            override fun isOnline(): Boolean
                = true

            override fun handleResponse(response: ApiResponse) {
                try {
                    // Unsuccessful responses and handler exceptions leave the login page as it is.
                    if (response.isSuccessful) {
                        AccountManager.shared.setRegisterState(1)
                        // The server's copy of the phone is stored, and the activation listeners
                        // later send this value.
                        AccountManager.shared.setCurrentUserPhone(response.jsonBody.getString("phone_number"))
                        AccountManager.shared.startActivation(response.jsonBody.getInt("activate_ttl"))
                        ToastUtils.showToastRes(page, R.string.activate_code_sent_message)
                        page.startActivity(Intent(page.applicationContext, ActivatePage::class.java))
                        page.finish()
                    }
                } catch (e: Exception) {

                }
            }
        }
        val request = JSONObject()
        request.put("phone_number", phoneNumber)
        request.put("risk_group", riskGroup)
        HttpClient.instance.postAsync(AccountManager.registerUrl, request, callback)
    }
}
