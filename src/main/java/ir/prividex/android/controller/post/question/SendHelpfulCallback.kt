/*
 * Callback of the helpful request; it is bound to QuestionPage as its activity and always reports
 * online.
 */
package ir.prividex.android.controller.post.question

import android.app.Activity
import app.network.ApiHost
import app.network.ApiResponse
import app.network.JsonModel
import ir.prividex.android.model.model.Question

/**
 * The server answers a rating with the question as it now stands; the page shows it again.
 */
class SendHelpfulCallback(val page: QuestionPage) : ApiHost {

    override fun getActivity(): Activity? = page

    override fun isOnline(): Boolean = true

    override fun handleResponse(response: ApiResponse) {
        // Failed replies and pages that are already closing are ignored.
        if (!response.isSuccessful || page.isFinishing) return
        // The question is replaced before initUI so that the UI is built from the new data.
        page.question = JsonModel.fromJson(response.jsonBody, Question::class.java)
        page.initUI()
    }
}
