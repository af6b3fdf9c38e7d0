/*
 * Shows a risk group picker on the submit-test page, stores the selected index in the page's
 * riskGroupIndex, and writes the matching label, in the text color, into the risk group text view.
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

class RiskGroupClickListener(val page: SubmitTestPage) : View.OnClickListener {

    override fun onClick(v: View?) {

        DialogUtils.showSelectDialog(this.page, R.array.risk_group_types, object : ItemSelectListener {
            override fun onItemSelected(index: Int) {

                this@RiskGroupClickListener.page.riskGroupIndex = index

                // Without a current activity the color is 0, which is fully transparent in ARGB.
                val activity = AppContextHolder.activity
                this@RiskGroupClickListener.page.findViewById<TextView>(R.id.riskGroupTextView)
                    .setTextColor(if (activity == null) 0 else activity.resources.getColor(R.color.textColor))

                val context = AppContextHolder.context
                // The array is read again from the app context, so index 0 shows the first entry
                // listed in the dialog. With no context the list stays empty.
                val riskGroups = ArrayList<String>()
                if (context != null) {
                    for (item in context.resources.getStringArray(R.array.risk_group_types)) {
                        riskGroups.add(item)
                    }
                }

                this@RiskGroupClickListener.page.findViewById<TextView>(R.id.riskGroupTextView)
                    .setText(riskGroups[index])
            }
        })
    }
}
