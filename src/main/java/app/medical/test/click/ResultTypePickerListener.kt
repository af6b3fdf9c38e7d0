/*
 * Lets the user pick a test result from a string-array dialog. The chosen index is stored on the
 * page, and the matching label is shown in the result text view. That index is what
 * UpdateTestClickListener later sends as "result".
 */
package app.medical.test.click

import android.view.View
import android.widget.TextView
import app.util2.AppContextHolder
import app.util2.DialogUtils
import ir.prividex.android.R
import ir.prividex.android.controller.medical.test.UpdateTestPage

class ResultTypePickerListener(
    private val page: UpdateTestPage
) : View.OnClickListener {

    override fun onClick(v: View) {
        DialogUtils.showSelectDialog(page, R.array.test_result_types, object : DialogUtils.ItemSelectListener {
            override fun onItemSelected(index: Int) {
                page.resultIndex = index
                val activity = AppContextHolder.activity
                // If no activity is held, the colour falls back to 0, which as an ARGB int is
                // fully transparent.
                page.findViewById<TextView>(R.id.resultTextView).setTextColor(activity?.resources?.getColor(R.color.textColor) ?: 0)
                val context = AppContextHolder.context
                val resultTypes = if (context == null) arrayListOf<String>()
                else context.resources.getStringArray(R.array.test_result_types).toCollection(ArrayList())
                page.findViewById<TextView>(R.id.resultTextView).text = resultTypes[index]
            }
        })
    }
}
