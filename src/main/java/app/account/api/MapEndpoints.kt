/*
 * Collects the map URLs on the CDN, second CDN and API hosts, and starts downloads of the map
 * lists. loadMaps sends the requests through HttpClient. Each nested callback writes a successful
 * JSON body under its own key via putString2 and ignores failures, so callers learn the results
 * only by reading those keys.
 */
package app.account.api

import android.app.Activity
import app.config.ApiConfig
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.util2.ActivityUtils
import app.util2.putString2

object MapEndpoints {
    val instance get() = this

    val mapsUrl = ApiConfig.cdnUrl + "/map"

    /**
     * Keeps :id and :version placeholders that are not filled here; replacing them with id 7 and
     * version 2 gives .../map/7.2.csv.
     */
    val mapUrlTemplate = mapsUrl + "/:id.:version.csv"

    val mapsJsonUrl = ApiConfig.cdn2Url + "/map/maps.json"

    val encMapsUrl = ApiConfig.apiUrl + "/map"

    /**
     * Both requests fire without waiting; the enc maps list is fetched only while the user has
     * a maps permission.
     */
    fun loadMaps() {
        HttpClient.instance.let { client ->
            client.getAsync(mapsJsonUrl, MapsDataCallback())
            // The permission is checked when loadMaps runs, so a permission granted later needs
            // another call.
            if (AccountManager.currentUser.hasMapsPermission()) {
                client.getAsync(encMapsUrl, EncMapsDataCallback())
            }
        }
    }

    class MapsDataCallback : ApiHost {
        override fun handleResponse(response: ApiResponse) {
            if (response.isSuccessful) {
                putString2("maps_data", response.jsonBody.toString())
            }
        }

        override fun getActivity(): Activity? = null

        override fun isLoading(): Boolean {
            return ActivityUtils.isHostLoading(this)
        }

        override fun isOnline(): Boolean = true
    }

    class EncMapsDataCallback : ApiHost {
        override fun handleResponse(response: ApiResponse) {
            if (response.isSuccessful) {
                putString2("enc_maps_data", response.jsonBody.toString())
            }
        }

        override fun getActivity(): Activity? = null

        override fun isLoading(): Boolean {
            return ActivityUtils.isHostLoading(this)
        }

        override fun isOnline(): Boolean = true
    }
}
