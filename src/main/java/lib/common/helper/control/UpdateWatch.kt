/*
 * Schedules itself. The constructor's post gives the first run, and each run posts itself again,
 * so one instance keeps one chain on the main looper. Setting stopped ends the chain at its next
 * run, and clearing stopped later does not restart it.
 */
package lib.common.helper.control

import android.os.Handler
import android.os.Looper

/**
 * Runs the callback on the main thread at once and then every interval milliseconds, until
 * stopped is set; a null callback skips the runs.
 */
class UpdateWatch(var callback: Runnable?, private val interval: Int, var stopped: Boolean) : Runnable {
    /**
     * Bound to the main looper, so the callback runs there whichever thread created the watch.
     */
    private val handler = Handler(Looper.getMainLooper())

    init {
        handler.post(this)
    }

    override fun run() {
        if (stopped) {
            return
        }
        callback?.run()
        // The next run comes interval ms after this one ends, so a slow callback stretches the
        // period.
        handler.postDelayed(this, interval.toLong())
    }
}
