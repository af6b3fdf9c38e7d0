/*
 * Opens page.updateInfo.url through UrlLauncher on click; an empty URL makes the click do nothing.
 */
package app.update

import android.view.View
import app.util2.UrlLauncher
import ir.prividex.android.controller.update.UpdatePage

class UpdateClickListener(val page: UpdatePage) : View.OnClickListener {
    override fun onClick(p0: View?) {
        if (page.updateInfo.url.length > 0) {
            UrlLauncher.openUrl(page, page.updateInfo.url)
        }
    }

}
