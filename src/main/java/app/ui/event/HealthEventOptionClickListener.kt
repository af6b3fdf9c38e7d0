/*
 * Lets the user pick one option for a health question from a dialog and records the choice on the
 * page.
 */
package app.ui.event

import android.view.View
import android.widget.TextView
import app.util2.DialogUtils
import ir.prividex.android.R
import ir.prividex.android.controller.event.AddHealthEventPage

class HealthEventOptionClickListener(
    private val page: AddHealthEventPage,
    private val items: ArrayList<String>,
    private val key: String,
    private val view: View,
    private val label: String
) : View.OnClickListener {
    
    override fun onClick(v: View) {
        DialogUtils.showItemsDialog(page, items, object : DialogUtils.ItemSelectListener {
            override fun onItemSelected(index: Int) {
                // Stores the chosen index, not the text; picking again overwrites it.
                // HealthEventSaveListener checks these keys before saving.
                page.answers.put(key, index)

                val titleTextView: TextView = view.findViewById(R.id.titleTextView)
                titleTextView.text = label + ": " + items[index]
            }
        })
    }
}
