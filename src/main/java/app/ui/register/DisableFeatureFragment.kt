package app.ui.register

import android.widget.TextView
import app.ui.fragment.ThrottledFragment
import ir.prividex.android.R

class DisableFeatureFragment : ThrottledFragment() {
    override fun loadContent() {
        layoutRes = R.layout.fragment_disable_feature
    }

    override fun onThrottledClick() {
        // Requires the view to exist. A missing "message" argument or bundle leaves the text
        // empty.
        val message = view!!.findViewById<TextView>(R.id.disableFeatureTextView)
        val text = arguments?.getString("message") ?: ""
        message.text = text
    }

}
