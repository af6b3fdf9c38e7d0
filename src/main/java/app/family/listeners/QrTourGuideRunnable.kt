package app.family.listeners

import android.widget.LinearLayout
import ir.prividex.android.R

/**
 * Runs a chain of two tours: first on the qr button under key "qr", then on the scan button under
 * key "camera". The lambda showing the second step is passed to the first, and NoOpRunnable ends
 * the chain.
 */
class QrTourGuideRunnable(val fragment:HomeFragment) : Runnable
{
	override fun run() = app.util.TourHelper.showTour(fragment.activity, "qr", fragment.view?.findViewById<LinearLayout>(R.id.qrButton), R.string.qr_tour_guide) {
		app.util.TourHelper.showTour(fragment.activity, "camera", fragment.view?.findViewById<LinearLayout>(R.id.scanButton), R.string.scan_barcode_tour_guide, NoOpRunnable) }
}
