package app.util2

/**
 * A shared Runnable whose run does nothing, for callbacks that must not be null.
 */
object EmptyRunnable : Runnable {

    override fun run() {
    }

}
