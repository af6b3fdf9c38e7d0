/*
 * Wraps another ApiHost so that a successful login response is stored before that host sees it:
 * tokens first, then the Family under "user", then that user's phone read back from currentUser. A
 * JSONException stops the remaining steps silently, and the wrapped host is called whatever the
 * outcome.
 */
package app.account.api

import android.app.Activity
import app.model.Family
import app.network.ApiHost
import app.network.ApiResponse
import app.network.JsonModel
import org.json.JSONException

class LoginCallback(private val callback: ApiHost) : ApiHost {
    private var mActivity: Activity? = callback.getActivity()

    override fun handleResponse(response: ApiResponse) {
        if (response.isSuccessful) {
            val json = response.jsonBody
            try {
                AccountManager.saveTokens(json)
                val family = JsonModel.fromJson(json.getJSONObject("user"), Family::class.java)
                AccountManager.saveUser(family)
                AccountManager.setCurrentUserPhone(AccountManager.currentUser.phoneNumber)
            } catch (e: JSONException) {
            }
        }

        callback.handleResponse(response)
    }

    override fun getActivity(): Activity? {
        return mActivity
    }

    override fun isOnline(): Boolean {
        return true
    }
}
