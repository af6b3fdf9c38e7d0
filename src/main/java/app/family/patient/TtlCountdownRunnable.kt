/*
 * Counts down to the stored add_patient_ttl expiry, showing the time left as minutes and seconds.
 * It re-posts itself every 500 ms while the page is active and finishes the page once the time
 * reaches zero.
 */
package app.family.patient

import android.widget.TextView
import app.util2.getLong
import ir.prividex.android.R
import ir.prividex.android.controller.family.patiatent.AddPatientActivatePage
import java.util.Calendar

class TtlCountdownRunnable(private val page: AddPatientActivatePage) : Runnable {

    override fun run() {
        var noWait = false
        // Without a stored value the default is now, which gives 0 seconds and finishes the page.
        val ttl = getLong("add_patient_ttl", Calendar.getInstance().time.time)
        val ttlS = (ttl - Calendar.getInstance().time.time).div(1000)
        if (ttlS <= 0 && page.isActive) {
            page.finish()
            noWait = true
        }
        if (!noWait)
            // With 125 seconds left this shows 02:05.
            page.findViewById<TextView>(R.id.activateCodeTTLTextView).text = "0${ttlS.div(60)}:${if (ttlS.rem(
                    60
                ) < 10) "0" else ""}${ttlS.rem(60)}"
        if (page.isActive && !noWait)
            page.handler.postDelayed(this, 500)
    }
}
