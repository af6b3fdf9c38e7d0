package app.map

/**
 * Stateless Runnable for callers that require one but need no action.
 */
object NoopRunnableTwo : Runnable {
    override fun run() {
        // DO NOTHING
    }

}
