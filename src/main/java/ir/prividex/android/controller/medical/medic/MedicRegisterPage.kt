/*
 * Shows the medic registration form and passes submit taps to MedicRegisterClickListener, which is
 * given this activity.
 */
package ir.prividex.android.controller.medical.medic

import android.os.Bundle
import app.medical.reporting.MedicRegisterClickListener
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_medic_register.*

class MedicRegisterPage : FontScaleActivity() {

    companion object {
        const val defaultCode = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medic_register)

        submitButton.setOnClickListener(MedicRegisterClickListener(this))
    }
}
