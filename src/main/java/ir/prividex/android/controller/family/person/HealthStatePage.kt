/*
 * Displays a health check result that comes entirely through intent extras, with no network or
 * storage access.
 */
package ir.prividex.android.controller.family.person

import android.os.Bundle
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_health_state.*

/**
 * Shows a checked person's health state: the "message" extra in the "color" extra.
 */
class HealthStatePage : FontScaleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_health_state)
        setTitleRes(R.string.person_check_health)

        // A missing message extra shows as empty text.
        healthStateMessageTextView.text = intent.getStringExtra("message")
        // The color is an ARGB int; a missing extra reads as 0.
        healthStateMessageTextView.setTextColor(intent.getIntExtra("color", 0))
    }
}
