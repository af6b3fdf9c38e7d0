/*
 * Closes the app through AppContextHolder's current activity; nothing happens when no activity is
 * held.
 */
package ir.prividex.android.controller.home

import app.util2.AppContextHolder

object ExitHelper {
    /**
     * Leaves the app: finishes the current activity and every one below it in the task.
     */
    fun exit() {
        AppContextHolder.activity?.finishAffinity()
    }
}
