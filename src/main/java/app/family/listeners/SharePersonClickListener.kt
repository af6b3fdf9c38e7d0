/*
 * Shares the page's person with another user identified by a phone number. onClick rejects short
 * input, normalises the number with TextNormalizer and posts {"user": number} to the person-share
 * URL through the token-bearing async POST. The result goes to an anonymous ApiHost: success
 * closes the page and a 404 shows the user-not-found toast.
 */
package app.family.listeners

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.account.api.AccountManager
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.util.EditTextHelper
import app.util2.ActivityUtils
import app.util2.TextNormalizer
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.SharePersonPage
import org.json.JSONObject

class SharePersonClickListener(private val page: SharePersonPage) : View.OnClickListener {

    override fun onClick(view: View?) {
        // Fewer than 11 characters, for example 10 digits, shows the error toast and sends no
        // request.
        if (EditTextHelper.getTextLength(
                page.findViewById<EditText>(R.id.phoneNumberEditText),
                "phoneNumberEditText"
            ) < 11
        ) {
            ToastUtils.showToastRes(page, R.string.mobile_number_error)
            return
        }
        val phoneNumber = EditTextHelper.getNormalizedText(
            page.findViewById<EditText>(R.id.phoneNumberEditText),
            "phoneNumberEditText",
            TextNormalizer
        )

        // The page must already hold a person, otherwise the !! throws before any request is made.
        val person = page.person!!



        // Reports itself as always online and delegates its loading state to ActivityUtils with
        // this host.
        val listener = object : ApiHost {
            private val activity: Activity = page
            override fun handleResponse(response: ApiResponse) {
                if (response.isSuccessful) {
                    page.finish()
                }
                // Any failing status other than 404 leaves the page open without a message from
                // this handler.
                if (response.statusCode == 404) {
                    ToastUtils.showToastRes(page, R.string.user_not_found_error)
                }
            }

            override fun getActivity(): Activity {
                return activity
            }

            override fun isOnline(): Boolean {
                return true
            }

            override fun isLoading(): Boolean {
                return ActivityUtils.isLoading(this)
            }
        }


        val postParams = JSONObject()
        postParams.put("user", phoneNumber)

        // The literal ":id" is replaced case-sensitively at each occurrence with the person's id.
        HttpClient.instance
            .postAsyncWithToken(
                AccountManager.personShareUrl.replace(":id", person.id, false),
                postParams,
                listener
            )

    }

}
