/*
 * Runs onConfirm and then dismisses the dialog; if onConfirm throws, the dialog stays open.
 */
package app.util

import android.app.Dialog
import android.view.View

class RunAndDismissListener(
    private val onConfirm: Runnable,
    private val dialog: Dialog
) : View.OnClickListener {

    override fun onClick(view: View?) {
        onConfirm.run()
        dialog.dismiss()
    }
}
