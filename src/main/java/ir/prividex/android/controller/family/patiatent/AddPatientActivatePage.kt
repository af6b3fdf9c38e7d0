/*
 * Screen for entering the activation code sent to a new patient's phone. It requires a non-empty
 * "phone_number" extra and closes itself otherwise. Listeners that receive this activity handle
 * code input, submission and tapping the shown number. The resend control starts hidden, and a
 * countdown runnable is scheduled on a handler.
 */
package ir.prividex.android.controller.family.patiatent

import android.os.Bundle
import android.os.Handler
import android.view.View
import app.family.patient.ActivateCodeWatcher
import app.family.patient.SubmitActivateClickListener
import app.family.patient.TtlCountdownRunnable
import app.family.patient.FinishClickListener
import core.shared.util.view.TextWatcherAdapter
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_activate.*

class AddPatientActivatePage : FontScaleActivity() {
    // The no-argument Handler binds to the looper of the thread that creates the activity, which
    // is the main thread.
    val handler = Handler()
    // Kept so onDestroy can cancel the same runnable that was posted.
    var countdownTask: Runnable? = null
    var phoneNumber: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate)

        val success = try {
            phoneNumber = intent.extras?.getString("phone_number") ?: ""
            // A missing extra becomes an empty string, which counts as failure just like an
            // exception does.
            phoneNumber != ""
        } catch (ex: Exception) {ex.printStackTrace();false}
        if (!success) {
            finish()
            return
        }

        setTitleRes(R.string.add_new_patient)
        phoneNumberTextView.text = phoneNumber
        phoneNumberTextView.setOnClickListener(FinishClickListener(this))

        activateCodeEditText.addTextChangedListener(TextWatcherAdapter(ActivateCodeWatcher(this)))
        submitButton.setOnClickListener(SubmitActivateClickListener(this))
        sendActivateCode.visibility = View.GONE
        val countdown = TtlCountdownRunnable(this)
        countdownTask = countdown
        // The first countdown tick runs 500 ms after the page is created.
        handler.postDelayed(countdown, 500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes pending posts of the countdown so it does not run against a destroyed activity.
        handler.removeCallbacks(countdownTask)
    }

    companion object {
        const val DEFAULT_ID = 0
    }
}
