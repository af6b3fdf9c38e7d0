/*
 * Shows the time left before expiryTime() and reposts itself on the handler every 500 ms while the
 * page is active. At or past expiry, an active page is finished and the loop stops.
 */
package app.person

import android.os.Handler
import android.widget.TextView
import app.ui.activity.BaseActivity
import ir.prividex.android.R
import java.util.Calendar

class QrCountdownTicker(val page: BaseActivity, val handler: Handler, val expiryTime: () -> Long) : Runnable {
    override fun run() {
        var keepRunning = true
        // Whole seconds left until expiryTime(). For example, 125 seconds is shown as "02:05".
        val TTL = (expiryTime() - Calendar.getInstance().time.time) / 1000
        // For an inactive page, the label is written once and no repost follows, even after
        // expiry.
        if (TTL <= 0 && page.isActive) {
            page.finish()
            keepRunning = false
        } else {
            var ttl = "0${TTL / 60}:"
            ttl += if (TTL % 60 < 10) "0${TTL % 60}" else (TTL % 60).toString()
            val ttlTxt = page.findViewById<TextView>(R.id.activateCodeTTLTextView)
            ttlTxt.text = ttl
            keepRunning = true
        }
        if (!keepRunning) {
            return
        }
        if (page.isActive) {
            handler.postDelayed(this, 500)
        }
    }

}
