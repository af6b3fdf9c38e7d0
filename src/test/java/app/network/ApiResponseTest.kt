/*
 * Robolectric tests of ApiResponse.showError and of JsonModel naming. shownText() clears earlier
 * toasts, lets a response show its error, and returns the toast text, or null when nothing was
 * shown.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.RuntimeEnvironment
import app.config.ApiConfig
import app.model.Person
import app.toastText
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApiResponseTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun shownText(response: ApiResponse): String? {
        ShadowToast.reset()
        response.showError(context)
        return toastText()
    }

    @Test
    fun showErrorPicksTheMessageByStatus() {
        // A 403 shows a fixed forbidden message, a 400 shows the body's message_fa, and other
        // statuses show the generic retry text.
        assertEquals(context.getString(R.string.please_try_again_forbidden), shownText(ApiResponse("u", "GET", 403)))
        assertEquals("bad code", shownText(ApiResponse("u", "GET", 400, "{\"message_fa\":\"bad code\"}")))
        assertEquals(context.getString(R.string.please_try_again), shownText(ApiResponse("u", "GET", 500, "{}")))
        // Setting the fifth argument to true keeps the same 500 response from showing any toast.
        assertNull(shownText(ApiResponse("u", "GET", 500, "{}", true)))
    }

    @Test
    fun showErrorWithoutStatusTellsOfTheMissingNetwork() {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        // Status 0 means no response arrived; with the active network reported as disconnected,
        // the text asks the user to check the connection.
        assertEquals(context.getString(R.string.check_network_connection), shownText(ApiResponse("u", "GET", 0)))
    }

    @Test
    fun jsonModelUsesUnderscoreNamesAfterConfiguration() {
        // Underscore naming is expected after this call: national_id reads into nationalId, and
        // the output holds phone_number even though no value was set.
        ApiConfig.configureJsonNaming()
        val person = JsonModel.fromJson(JSONObject().put("national_id", "0012345678"), Person::class.java)
        assertEquals("0012345678", person.nationalId)
        assertEquals(true, person.toJson().has("phone_number"))
    }
}
