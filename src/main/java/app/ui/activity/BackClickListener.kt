/*
 * Click listener that hands every click to its activity's back handling.
 */
package app.ui.activity

import android.view.View

class BackClickListener(val activity: BaseActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
