/*
 * Runnable that submits automatically: once the activation code field holds exactly 5 characters,
 * it triggers the submit button's click handler.
 */
package app.ui.register

import android.widget.EditText
import android.widget.TextView
import ir.prividex.android.R
import ir.prividex.android.controller.user.ActivatePage

class ActivateCodeWatcher(val page: ActivatePage) : Runnable {
    override fun run() {
        val codeEditText = page.findViewById<EditText>(R.id.activateCodeEditText)
        if (codeEditText.text.length == 5) {
            page.findViewById<TextView>(R.id.submitButton).callOnClick()
        }
    }
}
