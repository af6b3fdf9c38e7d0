package app.map

/**
 * Completion callback for TourHelper.showTour when nothing should happen after the tour.
 */
object NoopRunnableOne : Runnable {
    override fun run() {
        // DO NOTHING
    }

}
