/*
 * Decides at launch whether onboarding is shown: when the on_boarding_open flag is set it forwards
 * to HomePage, otherwise it wires up the submit button.
 */
package ir.prividex.android.controller.about

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import app.util2.getBoolean2
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import ir.prividex.android.controller.home.HomePage

class OnBoardingPage : FontScaleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        if (getBoolean2("on_boarding_open")) {
            startActivity(Intent(this, HomePage::class.java))
            // Finishing removes onboarding from the back stack, so Back from HomePage leaves
            // instead of returning here.
            finish()
        } else {
            findViewById<TextView>(R.id.submitButton).setOnClickListener(SubmitClickListener(this))
        }
    }
}
