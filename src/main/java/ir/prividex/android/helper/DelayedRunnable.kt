/*
 * Forwards run to the wrapped action and adds no behaviour of its own.
 */
package ir.prividex.android.helper

/** The action that a page posts to run after a delay. */
class DelayedRunnable(private val action: Runnable) : Runnable {
    override fun run() {
        action.run()
    }
}
