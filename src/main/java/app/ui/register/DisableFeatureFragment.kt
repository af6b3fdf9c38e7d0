/*
 * Fragment with the fragment_disable_feature layout; its throttled-click hook fills
 * disableFeatureTextView with the "message" argument, or an empty string when none is given.
 */
package app.ui.register

import android.widget.TextView
import app.ui.fragment.ThrottledFragment
import ir.prividex.android.R

class DisableFeatureFragment : ThrottledFragment() {
    override fun loadContent() {
        layoutRes = R.layout.fragment_disable_feature
    }

    override fun onThrottledClick() {
        val messageTextView = view!!.findViewById<TextView>(R.id.disableFeatureTextView)
        val message = arguments?.getString("message") ?: ""
        messageTextView.text = message
    }

}
