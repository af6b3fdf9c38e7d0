/*
 * One listener type serves both avatar buttons, which are told apart by the action number.
 */
package ir.prividex.android.controller.mask

import android.view.View
import app.util2.ToastUtils
import ir.prividex.android.R

/**
 * Action 0 saves the avatar (a toast tells when it is saved), action 1 shares it; both need the
 * storage permissions and do nothing without them.
 */
class MaskActionListener(val action: Int, val page: MaskPage) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            // A null result shows no toast, and action numbers other than 0 and 1 do nothing.
            0 -> if (page.saveAvatarToFile() != null) ToastUtils.showToastRes(page, R.string.mask_saved)
            1 -> MaskPage.shareAvatar(page)
        }
    }
}
