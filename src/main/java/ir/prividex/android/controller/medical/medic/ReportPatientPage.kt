/*
 * Shows the patient report form and wires the risk group button, the QR image and the submit
 * button to listeners that receive this activity. A successful result from a started activity
 * writes its "code" extra into the national ID field.
 */
package ir.prividex.android.controller.medical.medic

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.medical.reporting.QrScanClickListener
import app.medical.reporting.ReportPatientClickListener
import app.medical.reporting.RiskGroupClickListener
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_report_patient.*

class ReportPatientPage : FontScaleActivity() {

    companion object {
        const val defaultValue = 0
    }

    // Starts at -1, a value that no list index equals.
    var riskGroupIndex: Int = -1

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        // The request code is not checked, so any OK result that carries data sets the field; a
        // missing "code" extra leaves the field empty.
        data?.let {
            nationalIdEditText.setText(it.getStringExtra("code"))
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_patient)


        riskGroupButton.setOnClickListener(RiskGroupClickListener(this))
        qrCodeImageView.setOnClickListener(QrScanClickListener(this))
        submitButton.setOnClickListener(ReportPatientClickListener(this))
    }
}
