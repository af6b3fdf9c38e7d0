package app.family.listeners

import android.view.View
import android.widget.TextView
import app.util2.AppContextHolder
import app.util2.DialogUtils
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.EditPersonPage

/**
 * Occurs when press Risk Group Selector
 */
class EditPersonRiskGroupListener(val page:EditPersonPage) : View.OnClickListener
{
	override fun onClick(view:View)
	{
		DialogUtils.showSelectDialog(page, R.array.risk_group_types, object:DialogUtils.ItemSelectListener
		{
			override fun onItemSelected(position:Int)
			{
				// position is the chosen index into risk_group_types; it becomes the risk group and its
				// label is shown, replacing the -1 unpicked value.
				page.riskGroup = position
				page.findViewById<TextView>(R.id.riskGroupTextView).setTextColor(AppContextHolder.activity?.resources?.getColor(R.color.textColor) ?: 0)
				page.findViewById<TextView>(R.id.riskGroupTextView).text = (AppContextHolder.context?.resources?.getStringArray(R.array.risk_group_types)?.toCollection(ArrayList()) ?: ArrayList<String>())[position]
			}
		})
	}
}
