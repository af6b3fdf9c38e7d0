/*
 * Shows the answers of one form question in a dialog and records the picked answer on that
 * question. Titles are listed in answer order, so the dialog index maps straight back into
 * answers. The picked answer's id becomes selectedItem, and its title is shown in the
 * selectedTextView found under rootView. This lets each listener update its own question's row.
 */
package app.medical.test.click

import app.model.FormQuestion
import app.util2.AppContextHolder
import app.util2.DialogUtils
import app.util2.DialogUtils.ItemSelectListener
import android.view.View
import android.widget.TextView
import ir.prividex.android.R
import ir.prividex.android.controller.medical.test.SubmitTestPage

class TestTypeClickListener(val page: SubmitTestPage, val tests: FormQuestion, val rootView: View) : View.OnClickListener {

    override fun onClick(v: View?) {

        // The list is rebuilt on every click, so it reflects the answers as they stand at that
        // moment.
        val questionAnswers = ArrayList<String>()

        for (index in 0 until this.tests.answers.size) {

            questionAnswers.add(this.tests.answers.get(index).title)
        }

        DialogUtils.showItemsDialog(this.page, questionAnswers, object : ItemSelectListener {
            override fun onItemSelected(index: Int) {

                // Stores the answer's id, not its index or title; for example, index 1 stores
                // answers[1].id.
                this@TestTypeClickListener.tests.selectedItem = this@TestTypeClickListener.tests.answers.get(index).id

                val activity = AppContextHolder.activity
                // The view is looked up under rootView rather than the page, so rows that share
                // the selectedTextView id stay separate.
                this@TestTypeClickListener.rootView.findViewById<TextView>(R.id.selectedTextView).setTextColor(
                    if (activity == null) 0 else activity.resources.getColor(R.color.textColor)
                )

                this@TestTypeClickListener.rootView.findViewById<TextView>(R.id.selectedTextView).setText(
                    this@TestTypeClickListener.tests.answers.get(
                        index
                    ).title
                )
            }
        })
    }
}
