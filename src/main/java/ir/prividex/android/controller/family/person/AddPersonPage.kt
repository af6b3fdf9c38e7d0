/*
 * Sets up the add-person screen. It inflates the layout, sets the title, and attaches listeners to
 * the risk-group row and the submit button, each handed this activity. setContentView has to run
 * first, or findViewById returns null for both views.
 */
package ir.prividex.android.controller.family.person

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import app.family.listeners.AddPersonRiskGroupListener
import app.family.listeners.AddPersonSubmitListener
import ir.prividex.android.R
import app.ui.activity.FontScaleActivity

class AddPersonPage : FontScaleActivity() {

    /**
     * Starts at -1 and is public, so the listeners that receive this activity can read or change
     * it.
     */
    var riskGroup = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_person)
        setTitleRes(R.string.add_person)

        var riskGroupButton = findViewById<LinearLayout>(R.id.riskGroupButton)
        riskGroupButton.setOnClickListener(
            AddPersonRiskGroupListener(
                this
            )
        )


        var submitButton = findViewById<TextView>(R.id.submitButton)
        submitButton.setOnClickListener(
            AddPersonSubmitListener(
                this
            )
        )

    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

}
