/*
 * Asks the server to resend the activation code. A click posts the stored user phone as
 * "phone_number" to AccountManager.activateCodeUrl. A successful response shows a confirmation
 * toast and hides the sendActivateCode view, so it can no longer be clicked.
 */
package app.ui.register

import android.app.Activity
import android.view.View
import android.widget.TextView
import app.account.api.AccountManager
import app.network.ApiHost
import app.network.ApiResponse
import app.util2.ActivityUtils
import app.network.HttpClient
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.user.ActivatePage
import org.json.JSONObject

class ActivateResendListener(val page: ActivatePage) : View.OnClickListener {
    override fun onClick(v: View?) {
        val phone = AccountManager.shared.currentUserPhone
        val callback = object : ApiHost {
            override fun getActivity(): Activity? = page

            override fun isLoading(): Boolean
                = ActivityUtils.isLoading(this)
            override fun isOnline(): Boolean
                = true

            // Unsuccessful responses and exceptions are ignored, and the resend view stays visible
            // for another try.
            override fun handleResponse(response: ApiResponse) {
                try {
                    if (response.isSuccessful) {
                        ToastUtils.showToast(page, page.getString(R.string.send_activate_code_success))
                        page.findViewById<TextView>(R.id.sendActivateCode).visibility = View.GONE
                        return
                    }
                } catch (e: Exception) {

                }
            }
        }
        // Any exception while building or posting the request is swallowed, so the click gives no
        // feedback.
        try {
            val request = JSONObject()
            request.put("phone_number", phone)
            HttpClient.instance.postAsync(AccountManager.activateCodeUrl, request, callback)
        } catch (e: Exception) {
        }
    }
}
