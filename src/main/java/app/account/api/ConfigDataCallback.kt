/*
 * Saves the JSON body of a successful config response under "config_data" and then runs onLoaded.
 * Failures are dropped without any message. There is no activity, and isLoading passes this
 * callback to ActivityUtils.
 */
package app.account.api

import android.app.Activity
import app.network.ApiHost
import app.network.ApiResponse
import app.util2.ActivityUtils
import app.util2.putString2

class ConfigDataCallback(private val onLoaded: Runnable?) : ApiHost {

    override fun handleResponse(response: ApiResponse) {
        if (response.isSuccessful) {
            val body = response.jsonBody.toString()
            putString2("config_data", body)
            onLoaded?.run()
        }
    }

    override fun getActivity(): Activity? = null

    override fun isLoading(): Boolean {
        return ActivityUtils.isHostLoading(this)
    }

    override fun isOnline(): Boolean = true
}
