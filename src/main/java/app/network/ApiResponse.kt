/*
 * Wraps one HTTP result: its status code, raw body text and whether it came from cache. jsonBody
 * reparses the body on every read and turns malformed text into an empty object. parseBody and
 * showError both build on that parsed view, and showError turns a failed result into a single
 * toast message.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import app.util2.ToastUtils
import ir.prividex.android.R
import org.json.JSONException
import org.json.JSONObject

class ApiResponse(url: String, method: String, var statusCode: Int = 0, body: String = "{}", var fromCache: Boolean = false) {

    var body = ""
        private set

    /**
     * Parsed anew on each access, so repeated reads each pay for a parse. Invalid JSON, such as an
     * empty body, gives an empty object instead of an exception.
     */
    val jsonBody: JSONObject
        get() = try {
            JSONObject(body)
        } catch (ex: JSONException) {
            JSONObject()
        }

    init {
        try {
            this.body = body
        } catch (e: Exception) {
        }
    }

    /**
     * Returns null when JsonModel.fromJson throws for any reason.
     */
    fun <T> parseBody(c: Class<T>): T? {
        return try {
            JsonModel.fromJson(jsonBody, c)
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * Integer division keeps the hundreds digit. 204/100 = 2 counts as success, while 304/100 = 3
     * and a missing status of 0 do not.
     */
    val isSuccessful: Boolean
        get() = statusCode / 100 == 2

    fun showError(context: Context, key: String = HttpClient.errorMessageKey, force: Boolean = false) {

        // Cached responses stay silent unless force is set.
        if (fromCache && !force)
            return

        // The first match wins. No status and no network gives the network message, and 403 gives
        // the forbidden text. Otherwise a non-empty string under key in the body is used, else the
        // generic retry text, which also covers any exception. A status of 0 while connected falls
        // through to the body lookup.
        val message: String =
            try {
                // Connectivity is only checked when no response status was received
                val isConnected =
                    if (statusCode == 0) {
                        val cm = context.getSystemService(
                            Context.CONNECTIVITY_SERVICE
                        ) as ConnectivityManager
                        val activeNetwork = cm.activeNetworkInfo
                        activeNetwork != null && activeNetwork.isConnected
                    } else {
                        true
                    }

                when {
                    statusCode == 0 && !isConnected -> context.getString(R.string.check_network_connection)
                    statusCode == 403 -> context.getString(R.string.please_try_again_forbidden)
                    else -> if (jsonBody.has(key)) {
                        if (jsonBody.getString(key).isNotEmpty()) {
                            jsonBody.getString(
                                key
                            )
                        } else {
                            context.getString(R.string.please_try_again)
                        }
                    } else {
                        context.getString(R.string.please_try_again)
                    }
                }
            } catch (ex: Exception) {
                context.getString(R.string.please_try_again)
            }

        ToastUtils.showToast(context, message)
    }

    companion object {
        var errorFilter: ((ApiResponse) -> Boolean)? = null
    }
}
