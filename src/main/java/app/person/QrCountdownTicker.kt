package app.person

import android.widget.TextView
import ir.prividex.android.R
import ir.prividex.android.controller.person.PersonQRPage
import java.util.Calendar

class QrCountdownTicker(val page: PersonQRPage) : Runnable {
    override fun run() {
        var keepRunning = true
        // Whole seconds left until page.expiryTime. For example, 125 seconds is shown as "02:05".
        val TTL = (page.expiryTime - Calendar.getInstance().time.time) / 1000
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
            // Re-posts itself every 500 ms while the page is active, so the display keeps up with
            // each second.
            page.handler.postDelayed(this, 500)
        }
    }

}
