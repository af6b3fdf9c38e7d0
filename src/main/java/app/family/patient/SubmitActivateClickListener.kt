/*
 * Sends the activation code, together with the phone number the page holds, to the verify
 * endpoint; codes shorter than five characters get a toast instead. On success the response body
 * is parsed as a Family and passed to AccountManager.saveUser, a success toast is shown, and the
 * page finishes.
 */
package app.family.patient

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.account.api.AccountManager
import app.model.Family
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.util2.TextNormalizer
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.family.patiatent.AddPatientActivatePage
import org.json.JSONObject

class SubmitActivateClickListener(private val page: AddPatientActivatePage) : View.OnClickListener {

    override fun onClick(v: View?) {
        // ActivateCodeWatcher clicks submit at exactly five characters, so that path always passes
        // this check.
        if (page.findViewById<EditText>(R.id.activateCodeEditText).text.length < 5) {
            ToastUtils.showToastRes(page, R.string.activate_code_error)
            return
        } else {
            val code = TextNormalizer
                .normalize(page.findViewById<EditText>(R.id.activateCodeEditText).text.toString())
            val accountManager = AccountManager.shared
            val phoneNumber = page.phoneNumber

            HttpClient.instance.postAsyncWithToken(AccountManager.verifyUrl, JSONObject().apply {
                put("phone_number", phoneNumber)
                put("code", code)
            }, object : ApiHost {
                override fun getActivity(): Activity {
                    return page
                }

                override fun isOnline() = true

                override fun handleResponse(response: ApiResponse) {
                    if (!response.isSuccessful)
                        return
                    ToastUtils.showToastRes(page, R.string.add_patient_success)
                    // The parse result is asserted non-null, so a null result throws a
                    // NullPointerException here.
                    val family = response.parseBody(Family::class.java)!!
                    accountManager.saveUser(family)
                    page.finish()
                }
            })
        }
    }
}
