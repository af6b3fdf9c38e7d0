/*
 * Forwards a tap to PlaceQRPage's shareQRCode; all of the sharing work is done by the page.
 */
package ir.prividex.android.controller.listener

import android.view.View
import ir.prividex.android.controller.place.PlaceQRPage

class ShareClickListener(val page: PlaceQRPage) : View.OnClickListener {

    override fun onClick(v: View?) {
        page.shareQRCode()
    }
}
