/*
 * Click handler that calls the activation page's close method.
 */
package app.ui.register

import android.view.View
import ir.prividex.android.controller.user.ActivatePage

class ActivateCloseListener(val page: ActivatePage) : View.OnClickListener {
    override fun onClick(v: View) {
        page.close()
    }
}
