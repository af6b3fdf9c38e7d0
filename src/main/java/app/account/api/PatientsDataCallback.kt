/*
 * Saves a successful patients JSON response under a versioned key and runs onLoaded. On failure it
 * shows the response error on the stored activity, if there is one.
 */
package app.account.api

import android.app.Activity
import app.network.ApiHost
import app.network.ApiResponse
import app.util2.ActivityUtils
import app.util2.putString2

class PatientsDataCallback(
    private val onLoaded: Runnable?,
    private val activity: Activity?
) : ApiHost {

    override fun handleResponse(response: ApiResponse) {
        if (response.isSuccessful) {
            val body = response.jsonBody.toString()
            putString2("patients_data_v1.3.4.1", body)
            onLoaded?.run()
        } else if (activity != null) {
            response.showError(activity)
        }
    }

    /**
     * Returns null whatever activity was passed in; the stored activity is used only for showing
     * errors.
     */
    override fun getActivity(): Activity? = null

    override fun isLoading(): Boolean {
        return ActivityUtils.isHostLoading(this)
    }

    override fun isOnline(): Boolean = true
}
