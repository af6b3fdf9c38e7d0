package ir.prividex.android.controller.about

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import co.gandom.helper.PreferenceHelper
import co.gandom.helper.ui.activity.FontActivity
import ir.prividex.android.R
import ir.prividex.android.controller.home.HomePage

class OnBoardingPage : FontActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        // Once the on_boarding_open flag is true, this screen only forwards to HomePage.
        if (PreferenceHelper.getBoolean("on_boarding_open")) {
            startActivity(Intent(this, HomePage::class.java))
            // Finishing keeps Back from returning to this onboarding screen.
            finish()
        } else {
            findViewById<TextView>(R.id.submitButton).setOnClickListener(SubmitClickListener(this))
        }
    }
}
