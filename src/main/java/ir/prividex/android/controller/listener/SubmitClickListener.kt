/*
 * Builds the add-place request from AddPlacePage's fields and posts it with the user's token. The
 * anonymous ApiHost binds the request to the page, and only a successful response closes it.
 */
package ir.prividex.android.controller.listener

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.account.api.PlaceEndpoints
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.util2.ActivityUtils
import ir.prividex.android.R
import ir.prividex.android.controller.place.AddPlacePage
import org.json.JSONObject

/**
 * Posts the place form once it passes the page's checks; the page closes when the server has added it.
 */
class SubmitClickListener(val page: AddPlacePage) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A true result from checkForm means the form failed, and nothing is sent.
        if (page.checkForm()) return

        val body = JSONObject()
        // Empty optional fields are left out.
        for ((key, id) in listOf(
            "name" to R.id.nameEditText, "phone_number" to R.id.phoneNumberEditText,
            "postal_code" to R.id.postalCodeEditText, "card_number" to R.id.cardNumberEditText
        )) {
            val value = page.findViewById<EditText>(id).text.toString()
            // For example, name "Shop" with the other fields blank gives the body {"name":"Shop"}.
            if (value.isNotEmpty()) body.put(key, value)
        }

        HttpClient.instance.postAsyncWithToken(PlaceEndpoints.PLACES_URL, body, object : ApiHost {
            override fun getActivity(): Activity? = page
            override fun isOnline(): Boolean = true
            override fun isLoading(): Boolean = ActivityUtils.isLoading(this)
            override fun handleResponse(response: ApiResponse) {
                // On failure the page stays open with its input, so the user can submit again.
                if (response.isSuccessful) page.finish()
            }
        })
    }
}
