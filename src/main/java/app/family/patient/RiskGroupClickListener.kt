/*
 * Opens a selection dialog over R.array.risk_group_types; choosing an item stores its index in
 * page.riskGroupIndex and writes the matching label into riskGroupTextView in the textColor
 * colour.
 */
package app.family.patient

import android.view.View
import android.widget.TextView
import app.util2.AppContextHolder
import app.util2.DialogUtils
import ir.prividex.android.R
import ir.prividex.android.controller.family.patiatent.AddPatientPage

class RiskGroupClickListener(private val page: AddPatientPage) : View.OnClickListener {

    override fun onClick(v: View?) {
        DialogUtils.showSelectDialog(
            page,
            R.array.risk_group_types,
            object : DialogUtils.ItemSelectListener {
                override fun onItemSelected(position: Int) {
                    // position is an index into R.array.risk_group_types; AddPatientClickListener treats
                    // -1 as "not chosen".
                    page.riskGroupIndex = position
                    // The colour falls back to 0 when AppContextHolder has no activity, and the
                    // label is read from the same array the dialog listed.
                    page.findViewById<TextView>(R.id.riskGroupTextView).apply {
                        setTextColor(AppContextHolder.activity?.resources?.getColor(R.color.textColor) ?: 0)
                        text = (AppContextHolder.context?.resources?.getStringArray(R.array.risk_group_types)
                            ?.toList() ?: listOf())[position]
                    }
                }
            })
    }
}
