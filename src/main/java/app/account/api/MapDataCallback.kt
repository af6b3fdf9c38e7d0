/*
 * Wraps another ApiHost for one map download. On success it caches the body and the map item's
 * version in a private preferences file for that map, then forwards the response to the delegate.
 * Unsuccessful responses are neither stored nor forwarded, so the delegate never sees them.
 */
package app.account.api

import android.app.Activity
import android.content.Context
import app.model.MapItem
import app.network.ApiHost
import app.network.ApiResponse
import app.util2.ActivityUtils
import app.util2.AppContextHolder

class MapDataCallback(
    private val mapItem: MapItem,
    private val delegate: ApiHost
) : ApiHost {

    /**
     * The activity is read from the delegate once, at construction, so later changes on the
     * delegate are not seen here.
     */
    private var activity: Activity? = delegate.getActivity()

    override fun handleResponse(response: ApiResponse) {
        if (response.isSuccessful) {
            val preferencesName = "map_data_v1.3.3.3_" + mapItem.id

            // A null body is stored as an empty string, and context!! throws if the holder has no
            // context yet.
            val data = response.body ?: ""
            AppContextHolder.context!!
                .getSharedPreferences(preferencesName, Context.MODE_PRIVATE)
                .edit()
                .putString("data", data)
                .apply()

            // This is the same name as above, so data and version share one preferences file under
            // separate keys.
            val versionPreferencesName = "map_data_v1.3.3.3_" + mapItem.id
            val version = mapItem.version
            // version!! throws when the item has no version; by then the data write has already
            // been applied, and the delegate is not called.
            AppContextHolder.context!!
                .getSharedPreferences(versionPreferencesName, Context.MODE_PRIVATE)
                .edit()
                .putInt("version", version!!)
                .apply()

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
