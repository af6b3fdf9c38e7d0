/*
 * A click listener that only dismisses its dialog and ignores the clicked view.
 */
package app.util

import android.app.Dialog
import android.view.View

class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.dismiss()
    }
}
