/*
 * Runnable that reloads the given AboutPage's data each time it runs.
 */
package app.ui.about

import ir.prividex.android.controller.about.AboutPage

class AboutPageRefresher(private val page: AboutPage) : Runnable {
    override fun run() {
        page.loadAboutData()
    }
}
