/*
 * Shows a test result picker on the submit-test page, stores the selected index in the page's
 * resultIndex, and writes the matching label, in the text color, into the result text view.
 */
package app.medical.test.click

import app.util2.AppContextHolder
import app.util2.DialogUtils
import app.util2.DialogUtils.ItemSelectListener
import android.view.View
import android.widget.TextView
import ir.prividex.android.R
import ir.prividex.android.controller.medical.test.SubmitTestPage
import java.util.ArrayList

class TestResultClickListener(val page: SubmitTestPage) : View.OnClickListener {

    override fun onClick(v: View?) {
        DialogUtils.showSelectDialog(this.page, R.array.test_result_types, object : ItemSelectListener {
            override fun onItemSelected(index: Int) {

                this@TestResultClickListener.page.resultIndex = index

                // Without a current activity the color is 0, which is fully transparent in ARGB.
                val activity = AppContextHolder.activity
                this@TestResultClickListener.page.findViewById<TextView>(R.id.resultTextView)
                    .setTextColor(if (activity == null) 0 else activity.resources.getColor(R.color.textColor))

                val context = AppContextHolder.context
                // The array is read again from the app context, so the label shown matches the
                // dialog entry at the same index. With no context the list stays empty.
                val testResultTypes = ArrayList<String>()
                if (context != null) {
                    for (item in context.resources.getStringArray(R.array.test_result_types)) {
                        testResultTypes.add(item)
                    }
                }

                this@TestResultClickListener.page.findViewById<TextView>(R.id.resultTextView)
                    .setText(testResultTypes[index])
            }
        })
    }
}
