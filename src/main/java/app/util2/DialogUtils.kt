/*
 * Builds and shows custom dialogs from inflated layouts. There are two kinds: a confirm dialog
 * with optional title, yes and no buttons, and a selection list with one row per item. showDialog
 * is the shared step: it creates a Dialog without a title, with a transparent background, shows it
 * at once and returns it. Callers then fill the already visible view. In the selection list, each
 * row click reports its index to an ItemSelectListener and then dismisses the dialog.
 */
package app.util2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import ir.prividex.android.R
import kotlinx.android.synthetic.main.dialog_confirm.view.descriptionTextView
import kotlinx.android.synthetic.main.dialog_confirm.view.noTextView
import kotlinx.android.synthetic.main.dialog_confirm.view.titleTextView
import kotlinx.android.synthetic.main.dialog_confirm.view.yesTextView
import kotlinx.android.synthetic.main.dialog_select.view.mainLayout
import kotlinx.android.synthetic.main.layout_select_item.view.horizontalRule
import unnamed.DialogDismissListener

object DialogUtils {

    fun showConfirmDialog(
        activity: Activity,
        description: String,
        yes: Runnable?
    ): Dialog {
        // Passes no title and no "no" callback, so only the description and the yes button appear.
        return buildConfirmDialog(activity, null, description, yes, null)
    }

    fun buildConfirmDialog(
        activity: Activity,
        title: String?,
        description: String,
        yes: Runnable?,
        no: Runnable?
    ): Dialog {
        val view = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.dialog_confirm,
            null
        )
        // The dialog is already showing here; the text, listeners and visibility below are applied
        // to the live view.
        val dialog = showDialog(activity, view)
        if (title == null)
            view.titleTextView.visibility = View.GONE
        else
            view.titleTextView.text = title
        view.descriptionTextView.text = description
        // The DialogDismissListener receives index 0, the no callback and the dialog; the yes
        // button receives index 1.
        view.noTextView.setOnClickListener(DialogDismissListener(0, no, dialog))
        // A button whose callback is null is hidden, so a null callback means that option is not
        // offered.
        if (no == null)
            view.noTextView.visibility = View.GONE
        else
            view.noTextView.visibility = View.VISIBLE
        view.yesTextView.setOnClickListener(DialogDismissListener(1, yes, dialog))
        if (yes == null)
            view.yesTextView.visibility = View.GONE
        else
            view.yesTextView.visibility = View.VISIBLE

        return dialog
    }

    interface ItemSelectListener {
        fun onItemSelected(position: Int)
    }

    interface Titled {
        fun getTitle(): String
    }

    fun showDialog(
        activity: Activity,
        view: View
    ): Dialog {
        var dialog = Dialog(activity)
        // Clearing the window background lets the inflated layout's own background show at its
        // edges.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // This must come before setContentView, because a window feature cannot be requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.show()
        return dialog
    }


    fun showSelectDialog(
        activity: Activity,
        arrayResId: Int,
        listener: ItemSelectListener
    ) {
        val strings = activity.resources.getStringArray(arrayResId).toList()
        // The string array is copied into an ArrayList because showItemsDialog only takes
        // ArrayList.
        showItemsDialog(activity, ArrayList<String>().apply { addAll(strings) }, listener)
    }

    fun <T> showItemsDialog(
        activity: Activity,
        items: ArrayList<T>,
        listener: ItemSelectListener
    ) {
        val view = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.dialog_select,
            null
        )
        val dialog = showDialog(activity, view)
        // Every row is inflated separately and appended to mainLayout in list order, so the row
        // index equals the position reported to the listener.
        items.forEachIndexed { index, item ->
            val itemView = (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
                R.layout.layout_select_item,
                null
            )
            // Only Int, String and Titled items can be shown; any other type throws after the
            // dialog is shown and earlier rows are added.
            when (item) {
                is Int -> {
                    itemView.titleTextView.text = item.toString()
                }
                is String -> {
                    itemView.titleTextView.text = item
                }
                is Titled -> {
                    itemView.titleTextView.text = item.getTitle()
                }
                else -> throw Exception("The selected type is not suitable.")
            }
            // The separator is hidden only on the last row; with 3 items, index 2 loses its rule.
            if (index == items.size - 1)
                itemView.horizontalRule.visibility = View.GONE
            view.mainLayout.addView(itemView)
            itemView.setOnClickListener(
                SelectItemClickListener(
                    listener,
                    index,
                    dialog
                )
            )
        }
    }

    /**
     * Click handler for one selection row that holds that row's position and the dialog it belongs
     * to.
     */
    class SelectItemClickListener(
        private val listener: ItemSelectListener,
        private val position: Int,
        private val dialog: Dialog
    ) :
        View.OnClickListener {

        override fun onClick(v: View?) {
            listener.onItemSelected(position)
            // Dismissal happens after the listener returns, so the listener runs while the dialog
            // is still visible.
            dialog.dismiss()
        }
    }

    var currentDialog: Dialog? = null

}
