/*
 * Saves the body of a successful about-page response under the "about_data" key through
 * putString2, then runs the optional onLoaded callback. Failed responses are ignored. The activity
 * given to the constructor is what getActivity returns.
 */
package app.account.api

import android.app.Activity
import app.network.ApiHost
import app.network.ApiResponse
import app.util2.ActivityUtils
import app.util2.putString2

class AboutDataCallback(
    private val onLoaded: Runnable?,
    private var activity: Activity?
) : ApiHost {

    override fun handleResponse(response: ApiResponse) {
        if (response.isSuccessful) {
            // The body is stored as text, not as JSON, because the about URL points at an HTML
            // page.
            putString2("about_data", response.body.toString())
            onLoaded?.run()
        }
    }

    override fun getActivity(): Activity? {
        return activity
    }

    override fun isLoading(): Boolean {
        return ActivityUtils.isHostLoading(this)
    }

    override fun isOnline(): Boolean {
        return true
    }
}
