package app.ui.click

// Click events are throttled to 1 click per second
internal class ClickThrottle {
    /**
     * Returns the time of the last accepted click. A new time is only taken
     * when more than a second has passed since the previous one.
     */
    var lastClickTime = 0L
        get() = System.currentTimeMillis().let { currentTimeMillis ->
            if (currentTimeMillis - field > 1_000) {
                // For example, reads at 5000, 5600 and 6200 ms return 5000, 5000 and 6200.
                field = currentTimeMillis
            }

            field
        }
}
