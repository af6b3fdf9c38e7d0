package app.map

/**
 * Shared singleton; running it any number of times has no effect.
 */
object NoopRunnableThree : Runnable {
    override fun run() {
        // DO NOTHING
    }

}
