/*
 * Runnable that clicks the login submit button once the phone field holds exactly 11 characters,
 * the length the submit pattern requires.
 */
package app.ui.register

import android.widget.EditText
import android.widget.TextView
import ir.prividex.android.R
import ir.prividex.android.controller.user.LoginPage

class LoginPhoneWatcher(val page: LoginPage) : Runnable {
    override fun run() {
        val phoneNumberEditText = page.findViewById<EditText>(R.id.phoneNumberEditText)
        if (phoneNumberEditText.text.length == 11) {
            page.findViewById<TextView>(R.id.submitButton).callOnClick()
        }
    }
}
