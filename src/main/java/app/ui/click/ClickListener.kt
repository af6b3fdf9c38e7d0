/*
 * Adapts a no-argument lambda to View.OnClickListener, running it on each click and ignoring the
 * view.
 */
package app.ui.click

import android.view.View

internal class ClickListener(val action: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        action()
    }
}
