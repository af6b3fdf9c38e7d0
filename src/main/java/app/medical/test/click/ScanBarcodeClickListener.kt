/*
 * Starts the QR scan screen for a result under request code 0, so its outcome returns to the
 * page's activity-result callback.
 */
package app.medical.test.click

import android.content.Intent
import android.view.View
import ir.prividex.android.controller.medical.test.UpdateTestPage
import ir.prividex.android.controller.qr.QRScanPage

class ScanBarcodeClickListener(
    private val page: UpdateTestPage
) : View.OnClickListener {

    override fun onClick(v: View) {
        page.startActivityForResult(Intent(page, QRScanPage::class.java), 0)
    }
}
