/*
 * Form for adding a new patient. The risk group button and the submit button each get a listener
 * that is handed this activity.
 */
package ir.prividex.android.controller.family.patiatent

import android.os.Bundle
import app.family.patient.AddPatientClickListener
import app.family.patient.RiskGroupClickListener
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_add_person.*

class AddPatientPage : FontScaleActivity() {
    // Starts at -1, which no list index can equal, to mark that no risk group has been picked yet.
    var riskGroupIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_person)
        setTitleRes(R.string.add_new_patient)
        riskGroupButton.setOnClickListener(RiskGroupClickListener(this))
        submitButton.setOnClickListener(AddPatientClickListener(this))
    }

    companion object {
        const val DEFAULT_ID = 0
    }
}
