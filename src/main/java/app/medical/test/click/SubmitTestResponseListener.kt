/*
 * Handles the response that loads the questionnaire. On success the parsed Questionnaire replaces
 * page.testData, and one inflated row per question is added to the cleared questionnaire layout,
 * with each row's selected text wired to a TestTypeClickListener for that question and row. A
 * failed response, or a body that does not parse, closes the page.
 */
package app.medical.test.click

import android.content.Context
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.network.ApiHost
import app.network.ApiResponse
import app.model.Questionnaire
import ir.prividex.android.R
import ir.prividex.android.controller.medical.test.SubmitTestPage

class SubmitTestResponseListener(
    val page: SubmitTestPage
) : ApiHost {
    override fun getActivity() = null
    override fun isOnline() = true
    override fun handleResponse(response: ApiResponse) {
        if (response.isSuccessful)
            response.parseBody(Questionnaire::class.java)?.also { questionnaire ->
                page.testData = questionnaire
                // Clearing first keeps a repeated response from stacking duplicate rows.
                page.findViewById<LinearLayout>(R.id.questionnaireLayout).removeAllViews()
                page.testData.questions.forEach {
                    val layout = page.findViewById<LinearLayout>(R.id.questionnaireLayout)
                    val inflater = page.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    // Inflating with a null parent means the layout params on the row's XML root
                    // are not applied.
                    val questionRow = inflater.inflate(R.layout.layout_question_item, null)
                    questionRow.findViewById<TextView>(R.id.titleTextView).text = it.title
                    questionRow.findViewById<TextView>(R.id.selectedTextView).setOnClickListener(
                            TestTypeClickListener(page, it, questionRow))
                    layout.addView(questionRow)
                }
            } ?: page.finish()
        else
            page.finish()
    }
}
