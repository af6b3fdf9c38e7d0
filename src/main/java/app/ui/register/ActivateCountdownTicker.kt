/*
 * Runs the activation countdown. Expiry is read from the stored "activate_ttl" value; expiry
 * closes the ActivatePage, and reposts go through page.handler every 500 ms while the page is
 * active.
 */
package app.ui.register

import android.widget.TextView
import app.util2.getLong
import ir.prividex.android.R
import ir.prividex.android.controller.user.ActivatePage
import java.util.Calendar

class ActivateCountdownTicker(val page: ActivatePage) : Runnable {
    override fun run() {
        var keepRunning = true
        // With nothing stored, the default is the current time, read before the second clock read,
        // so TTL comes out 0 or below and an active page closes.
        val TTL = (getLong("activate_ttl", Calendar.getInstance().time.time) - Calendar.getInstance().time.time) / 1000
        if (TTL <= 0 && page.isActive) {
            page.close()
            keepRunning = false
        } else {
            var ttl = "0${TTL / 60}:"
            ttl += if ((TTL % 60) < 10) "0${TTL % 60}" else (TTL % 60).toString()
            val ttlTxt = page.findViewById<TextView>(R.id.activateCodeTTLTextView)
            ttlTxt.text = ttl
            keepRunning = true
        }
        if (!keepRunning) {
            return
        }
        if (page.isActive) {
            page.handler.postDelayed(this, 500)
        }
    }
}
