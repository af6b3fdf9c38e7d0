/*
 * Shows the form for submitting the result of one test, whose "id" and "title" arrive as intent
 * extras. onCreate wires the pickers, two QR scan buttons and the submit button to listeners that
 * receive this activity. It then asks for the test's questionnaire asynchronously. Scan results
 * come back through onActivityResult, where request code 0 fills the national ID and request code
 * 1 fills the barcode.
 */
package ir.prividex.android.controller.medical.test

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.account.api.UserEndpoints
import app.medical.test.click.NationalityClickListener
import app.medical.test.click.RiskGroupClickListener
import app.medical.test.click.SubmitTestClickListener
import app.medical.test.click.SubmitTestResponseListener
import app.medical.test.click.TestResultClickListener
import app.model.Questionnaire
import app.network.HttpClient
import app.ui.activity.FontScaleActivity
import app.util2.AppContextHolder
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_submit_test.*

class SubmitTestPage : FontScaleActivity() {

    companion object {
        const val defaultValue = 0
    }

    // Index into the nationality_types string array; 0 shows the first entry as the starting
    // label.
    var nationalityIndex: Int = 0

    // Starts as an empty Questionnaire, so the field is never null.
    var testData: Questionnaire = Questionnaire()
    var testId = ""
    var testTitle = ""
    // Both indexes start at -1, a value that no array index equals.
    var riskGroupIndex = -1
    var resultIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_submit_test)

        try {
            // getString returns null for a missing key. Either that or missing extras ends the
            // activity before any view is wired.
            testId = intent.extras?.getString("id") ?: throw NullPointerException()
            testTitle = intent.extras?.getString("title") ?: throw NullPointerException()
        } catch (ex: Exception) { finish(); return }

        this.setTitle(testTitle)



        riskGroupButton.setOnClickListener(RiskGroupClickListener(this))
        nationalityTextView.text = (AppContextHolder.context?.resources?.getStringArray(R.array.nationality_types)?.asList() ?: ArrayList<String>())[nationalityIndex]
        nationalityButton.setOnClickListener(NationalityClickListener(this))
        resultButton.setOnClickListener(TestResultClickListener(this))
        // The first argument, 0 or 1, matches the request codes that onActivityResult uses to pick
        // the field to fill.
        nationalCodeQrCodeImageView.setOnClickListener(ScanQrClickListener(0, this))
        barcodeQrCodeImageView.setOnClickListener(ScanQrClickListener(1, this))



        submitButton.setOnClickListener(SubmitTestClickListener(this))

        // Fills the ":name" placeholder of patientDataUrl with testId to load this test's questionnaire.
        HttpClient.instance.getAsync(UserEndpoints.patientDataUrl.replace(":name", testId, false), SubmitTestResponseListener(this))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        // Request codes other than 0 and 1 are ignored, and a result that is not OK fills no
        // field.
        when(requestCode) {
            0 -> {
                data?.let {

                    nationalIdEditText.setText(it.getStringExtra("code"))
                }
            }

            1 -> {
                data?.let {

                    barcodeEditText.setText(it.getStringExtra("code"))
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
