/*
 * Callbacks an API caller uses: deliver responses, report online state, expose the activity.
 */
package app.network

import android.app.Activity

interface ApiHost {
    fun handleResponse(response: ApiResponse)
    fun isOnline(): Boolean
    fun getActivity(): Activity?
    fun isLoading(): Boolean = false
}
