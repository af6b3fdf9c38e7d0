/*
 * Click handler that opens PersonCheckPage and finishes the scan page, so going back does not
 * return to it.
 */
package app.person

import android.content.Intent
import android.view.View
import ir.prividex.android.controller.person.PersonCheckPage
import ir.prividex.android.controller.person.PersonQRScanPage

class PersonQrScanClickListener(val page: PersonQRScanPage) : View.OnClickListener {
    override fun onClick(p: View?) {
        page.startActivity(Intent(page, PersonCheckPage::class.java))
        page.finish()
    }

}
