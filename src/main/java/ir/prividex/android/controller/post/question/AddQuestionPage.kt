/*
 * Shows the form for sending a question and wires its submit button to SubmitClickListener.
 * validateForm checks the title first and then the description, and shows a toast for the first
 * empty field it finds.
 */
package ir.prividex.android.controller.post.question

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import app.ui.activity.FontScaleActivity
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.R.id as ViewIds

class AddQuestionPage : FontScaleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_question)

        this.setTitleRes(R.string.send_question)

        this.findViewById<TextView>(ViewIds.submitButton).setOnClickListener(SubmitClickListener(this))
    }

    companion object {
        // Returns true when a required field is empty, after showing the matching error
        fun validateForm(page: AddQuestionPage): Boolean {
            // Only one toast appears even when both fields are empty, and text made only of spaces
            // passes because the check is isEmpty rather than isBlank.
            when {
                page.findViewById<EditText>(ViewIds.titleEditText).text.toString().isEmpty() ->
                    ToastUtils.showToastRes(page, R.string.title_error)
                page.findViewById<EditText>(ViewIds.descriptionEditText).text.toString().isEmpty() ->
                    ToastUtils.showToastRes(page, R.string.description_error)
                else -> return false
            }

            return true
        }
    }

}
