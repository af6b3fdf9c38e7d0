/*
 * Reads AddQuestionPage's form and passes its title and description to QuestionService.
 */
package ir.prividex.android.controller.post.question

import android.view.View
import android.widget.EditText
import app.account.api.QuestionService
import ir.prividex.android.R

/**
 * Sends the question once the form passes the page's checks.
 */
class SubmitClickListener(val page: AddQuestionPage) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A true result from validateForm means the form failed, so nothing is sent.
        if (AddQuestionPage.validateForm(page)) return

        QuestionService.send(
            page,
            page.findViewById<EditText>(R.id.titleEditText).text.toString(),
            page.findViewById<EditText>(R.id.descriptionEditText).text.toString()
        )
    }
}
