/*
 * Lets the user pick a patient risk group from a dialog listing the risk_group_types array. The
 * chosen index is stored on the report page, and the matching label is shown, in the text color,
 * in the risk group text view.
 */
package app.medical.reporting

import app.util2.AppContextHolder
import app.util2.DialogUtils
import app.util2.DialogUtils.ItemSelectListener
import android.view.View
import android.widget.TextView
import ir.prividex.android.R
import ir.prividex.android.controller.medical.medic.ReportPatientPage
import java.util.ArrayList

class RiskGroupClickListener(val page: ReportPatientPage) : View.OnClickListener {

    override fun onClick(v: View?) {
        DialogUtils.showSelectDialog(this.page, R.array.risk_group_types, object : ItemSelectListener {
            override fun onItemSelected(index: Int) {
                // ReportPatientClickListener treats -1 here as no risk group chosen.
                this@RiskGroupClickListener.page.riskGroupIndex = index
                val textView = this@RiskGroupClickListener.page.findViewById<TextView>(R.id.riskGroupTextView)
                val activity = AppContextHolder.activity
                // Without a current activity the color is 0, which is fully transparent in ARGB.
                textView.setTextColor(if (activity == null) 0 else activity.resources.getColor(R.color.textColor))
                val context = AppContextHolder.context
                val items = ArrayList<String>()

                if (context != null) {

                    for (item in context.resources.getStringArray(R.array.risk_group_types)) {

                        items.add(item)
                    }
                }
                // The label is looked up by index in the same array the dialog listed, so index 2
                // shows the third entry. With no context the list stays empty.
                textView.text = items[index]
            }
        })
    }
}
