/*
 * Opens the QR scanning screen from the report-patient page with request code 0, so the scan
 * result comes back to the page's activity-result callback.
 */
package app.medical.reporting

import android.content.Intent
import android.view.View
import ir.prividex.android.controller.medical.medic.ReportPatientPage
import ir.prividex.android.controller.qr.QRScanPage

class QrScanClickListener(val page: ReportPatientPage) : View.OnClickListener {

    override fun onClick(v: View?) {
        this.page.startActivityForResult(Intent(this.page, QRScanPage::class.java), 0)
    }
}
