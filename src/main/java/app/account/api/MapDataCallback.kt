package app.account.api

import android.app.Activity
import app.model.MapItem
import app.network.ApiHost
import app.network.ApiResponse
import app.util2.ActivityUtils
import app.util2.AppContextHolder

class MapDataCallback(
    private val mapRepository: MapItem,
    private val delegate: ApiHost
) : ApiHost {

    /**
     * Taken from the delegate once, when this callback is constructed.
     */
    private var activity: Activity? = delegate.getActivity()

    override fun handleResponse(response: ApiResponse) {
        if (response.isSuccessful) {
            val preferencesName = "map_data_v1.3.3.3_" + mapRepository.id

            // A null body is stored as an empty string.
            val data = response.body ?: ""
            AppContextHolder.context!!
                .getSharedPreferences(preferencesName, 0)
                .edit()
                .putString("data", data)
                .apply()

            val versionPreferencesName = "map_data_v1.3.3.3_" + mapRepository.id
            // A null version throws here, after the data is already saved.
            val version = mapRepository.version
            AppContextHolder.context!!
                .getSharedPreferences(versionPreferencesName, 0)
                .edit()
                .putInt("version", version!!)
                .apply()

            // The delegate hears only of successful responses, after both values are saved.
            delegate.handleResponse(response)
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
