/*
 * Activation code screen that wires its submit, resend and close buttons and its code field to
 * listeners that take this page. It also starts a countdown through its handler.
 */
package ir.prividex.android.controller.user

import android.os.Bundle
import android.os.Handler
import app.ui.activity.FontScaleActivity
import app.ui.register.ActivateCloseListener
import app.ui.register.ActivateCodeWatcher
import app.ui.register.ActivateCountdownTicker
import app.ui.register.ActivateResendListener
import app.ui.register.ActivateSubmitListener
import core.shared.util.view.TextWatcherAdapter
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_user_activate.*

class ActivatePage : FontScaleActivity() {
    // Created with the page, so the countdown runs on the thread that built it.
    val handler = Handler()

    // The countdown is posted last, after every listener is attached.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_activate)
        setTitleRes(R.string.activate_page_title)
        submitButton.setOnClickListener(ActivateSubmitListener(this))
        sendActivateCode.setOnClickListener(ActivateResendListener(this))
        closeButton.setOnClickListener(ActivateCloseListener(this))
        // TextWatcherAdapter runs ActivateCodeWatcher after each edit of the code field.
        activateCodeEditText.addTextChangedListener(TextWatcherAdapter(ActivateCodeWatcher(this)))
        // The ticker posts itself again every 500 ms while the page is active.
        handler.postDelayed(ActivateCountdownTicker(this), 500)
    }

    // Used by listeners that hold the page; it only finishes the activity.
    fun close() {
        finish()
    }
}
