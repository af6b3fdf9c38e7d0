/*
 * Shows the form for updating a test result, with a result-type picker, a barcode scanner and a
 * submit button handled by listeners given this activity. A successful scan result fills the
 * barcode field.
 */
package ir.prividex.android.controller.medical.test

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.medical.test.click.ResultTypePickerListener
import app.medical.test.click.ScanBarcodeClickListener
import app.medical.test.click.UpdateTestClickListener
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_update_test.*

class UpdateTestPage : FontScaleActivity() {

    // Starts at -1, a value that no list index equals.
    var resultIndex: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_test)
        setTitleRes(R.string.update_test_result)

        resultButton.setOnClickListener(ResultTypePickerListener(this))
        qrCodeImageView.setOnClickListener(ScanBarcodeClickListener(this))
        submitButton.setOnClickListener(UpdateTestClickListener(this))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }

        // The request code is not checked, so any OK result that carries data writes its "code"
        // extra into the barcode field.
        data?.let {

            barcodeEditText.setText(it.getStringExtra("code"))
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
}
