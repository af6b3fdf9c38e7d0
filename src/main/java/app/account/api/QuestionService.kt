/*
 * Posts a user's question to the questions endpoint with the user's token and reacts to the reply
 * on the page that posted it. The anonymous ApiHost ties the request to that page: it reports the
 * page as its activity, always reports online, and closes the page only after success.
 */
package app.account.api

import android.app.Activity
import app.config.ApiConfig
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.util2.ActivityUtils
import app.util2.ToastUtils
import ir.prividex.android.R
import org.json.JSONObject

object QuestionService {

    /**
     * POST adds a question; baseUrl + "/:id/helpful" takes the user's rating of its answer.
     */
    val baseUrl = ApiConfig.apiUrl + "/questions"

    /**
     * Sends a question from the page's form; once the server has it, a toast says so and the page closes.
     */
    fun send(page: Activity, title: String, description: String) {
        HttpClient.instance.postAsyncWithToken(
            baseUrl,
            JSONObject().put("title", title).put("description", description),
            object : ApiHost {
                override fun getActivity(): Activity? = page
                override fun isOnline(): Boolean = true
                override fun isLoading(): Boolean = ActivityUtils.isLoading(this)
                override fun handleResponse(response: ApiResponse) {
                    // A failed response leaves the page open with the form as typed, so the user
                    // can send again.
                    if (!response.isSuccessful) return
                    ToastUtils.showToastRes(page, R.string.question_sent)
                    page.finish()
                }
            })
    }
}
