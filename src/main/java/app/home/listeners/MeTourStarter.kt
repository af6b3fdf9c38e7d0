/*
 * Runs after the map tour to show the me tour on the me button, then sets the home screen up again
 * if the fragment's view still exists.
 */
package app.home.listeners

import android.widget.LinearLayout
import app.util.TourHelper
import ir.prividex.android.R

class MeTourStarter(private val home: HomeFragment) : Runnable {
    override fun run() {
        TourHelper.showTour(home.activity, "me", home.requireView().findViewById<LinearLayout>(R.id.meButton), R.string.me_tour_guide, Runnable {
            if (home.isViewCreated) {
                // Set the home page up again.
                home.onThrottledClick()
            }
        })
    }
}
