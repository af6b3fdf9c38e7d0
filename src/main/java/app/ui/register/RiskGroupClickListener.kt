/*
 * Opens a pick list of risk_group_types. Choosing an entry stores its position in page.riskGroup,
 * which lets the login submit pass its -1 check, and shows that entry in riskGroupTextView with
 * the normal text color.
 */
package app.ui.register

import android.view.View
import android.widget.TextView
import app.util2.AppContextHolder
import app.util2.DialogUtils
import ir.prividex.android.R
import ir.prividex.android.controller.user.LoginPage

class RiskGroupClickListener(val page: LoginPage) : View.OnClickListener {
    override fun onClick(p0: View?) {
        DialogUtils.showSelectDialog(page, R.array.risk_group_types,
                object : DialogUtils.ItemSelectListener {
                    override fun onItemSelected(position: Int) {
                        page.riskGroup = position
                        val current = AppContextHolder.activity
                        // A color of 0, which is fully transparent, is used when no activity is
                        // held.
                        page.findViewById<TextView>(R.id.riskGroupTextView).setTextColor(
                               if (current == null) 0 else current.resources.getColor(R.color.textColor)
                        )
                        val context = AppContextHolder.context
                        val items = if (context == null) {
                            ArrayList<String>()
                        } else {
                            // Read from the same array the dialog listed, so the position indexes
                            // the chosen label.
                            context.resources.getStringArray(R.array.risk_group_types).toCollection(ArrayList())
                        }
                        page.findViewById<TextView>(R.id.riskGroupTextView)
                                .text = items[position]
                    }

                })

    }

}
