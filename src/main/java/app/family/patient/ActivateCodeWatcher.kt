/*
 * Runnable that auto-submits the activation page by clicking its submit button once the code field
 * holds exactly five characters.
 */
package app.family.patient

import android.widget.EditText
import android.widget.TextView
import ir.prividex.android.R
import ir.prividex.android.controller.family.patiatent.AddPatientActivatePage

class ActivateCodeWatcher(private val page: AddPatientActivatePage) : Runnable {

    override fun run() {
        if (page.findViewById<EditText>(R.id.activateCodeEditText).text.length == 5)
            page.findViewById<TextView>(R.id.submitButton).callOnClick()
    }
}
