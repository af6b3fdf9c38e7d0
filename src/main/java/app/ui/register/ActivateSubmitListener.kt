/*
 * Submits the activation code. After a length check, it posts the normalized code and the stored
 * phone to AccountManager.activateUrl, with the handler wrapped in LoginCallback. Success moves
 * the register state to 2 (LoginSubmitListener sets 1), syncs device info and finishes the page;
 * 400 or 401 shows the code error toast.
 */
package app.ui.register

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.account.api.AccountManager
import app.account.api.LoginCallback
import app.network.ApiHost
import app.network.ApiResponse
import app.util2.ActivityUtils
import app.network.HttpClient
import app.util2.TextNormalizer
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.user.ActivatePage
import org.json.JSONObject

class ActivateSubmitListener(val page: ActivatePage) : View.OnClickListener {
    override fun onClick(v: View) {
        val codeLength = page.findViewById<EditText>(R.id.activateCodeEditText).text.length
        // Measured on the raw text, so longer codes pass; ActivateCodeWatcher triggers this click
        // at exactly 5 characters.
        if (codeLength < 5) {
            ToastUtils.showToastRes(page, R.string.activate_code_error)
            return
        }
        val code = TextNormalizer.normalized(page.findViewById<EditText>(R.id.activateCodeEditText).text.toString())
        val phone = AccountManager.shared.currentUserPhone
        val callback = object : ApiHost {
            override fun getActivity(): Activity? = page

            override fun isLoading(): Boolean
                = ActivityUtils.isLoading(this)
            override fun isOnline(): Boolean
                = true

            override fun handleResponse(response: ApiResponse) {
                try {
                    if (response.isSuccessful) {
                        AccountManager.shared.setRegisterState(2)
                        AccountManager.shared.syncDeviceInfo()
                        page.finish()
                        return
                    } else if (response.statusCode == 400 || response.statusCode == 401) {
                        ToastUtils.showToast(page, page.getString(R.string.activate_code_error))
                        return
                    }
                } catch (e: Exception) {

                }
            }
        }
        // Exceptions while building or posting the request are swallowed.
        try {
            val request = JSONObject()
            request.put("code", code)
            request.put("phone_number", phone)
            HttpClient.instance.postAsync(AccountManager.activateUrl, request, LoginCallback(callback))
        } catch (e: Exception) {
        }
    }
}
