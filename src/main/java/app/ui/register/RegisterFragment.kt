/*
 * Uses the register layout and, in onThrottledClick, attaches a listener to the register button
 * that opens LoginPage.
 */
package app.ui.register

import android.widget.TextView
import app.ui.fragment.ThrottledFragment
import ir.prividex.android.R
import ir.prividex.android.controller.user.LoginPage

class RegisterFragment : ThrottledFragment() {

    override fun loadContent() {
        layoutRes = R.layout.fragment_register
    }

    override fun onThrottledClick() {
        // requireView throws if the view does not exist yet, and navigation happens only on a
        // later tap.
        requireView().findViewById<TextView>(R.id.registerButton).setOnClickListener {
            startActivityFor(LoginPage::class.java)
        }
    }
}
