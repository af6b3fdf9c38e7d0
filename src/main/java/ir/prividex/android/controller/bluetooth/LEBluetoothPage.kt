/*
 * Runs a Bluetooth Low Energy search for the page. startSearch registers the helper's receiver and
 * tears down any earlier LE scan. It starts a new scan only when the GPS provider is on; otherwise
 * it shows the enable button and asks for location. The scan callback is handed PageAction 2
 * (retrySearch), and a delayed PageAction 3 later closes the page with RESULT_OK. The page and its
 * actions share one lazily built view cache, and stopSearch uses the same cancel, stop, release
 * order that startSearch uses before a rescan.
 */
package ir.prividex.android.controller.bluetooth

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.view.View
import android.widget.TextView
import ir.prividex.android.R.id as ViewIds
import ir.prividex.android.helper.BluetoothHelper
import ir.prividex.android.helper.DelayedRunnable
import ir.prividex.android.helper.LeScanCallback
import ir.prividex.android.helper.LocationHelper

class LEBluetoothPage : BaseBluetoothPage() {

    // Runs one of the page's callbacks, selected by the action code
    class PageAction(private val action: Int, private val page: LEBluetoothPage) : Runnable {

        override fun run() {

            when (action) {
                0 -> {
                    ViewIds.enableButton
                            .let { page.getCachedView(it) }
                            .let { it as TextView }
                            .apply { visibility = View.GONE }
                }

                1 -> {
                    ViewIds.enableButton
                            .let { page.getCachedView(it) }
                            .let { it as TextView }
                            .apply { visibility = View.VISIBLE }

                    LocationHelper.enableLocation(page)
                }

                2 -> {
                    page.retrySearch()
                }

                3 -> {
                    page.setResult(Activity.RESULT_OK)

                    page.finish()
                }

                else -> throw NullPointerException()
            }
        }
    }

    /**
     * Builds the map on first use and falls back to findViewById on a miss. A null result is
     * stored too, but a stored null reads as a miss, so an id absent from the layout is searched
     * again on every call.
     */
    override fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache?.get(id)

        if (view == null) {
            view = findViewById<View>(id)

            viewCache?.put(id, view)
        }

        return view
    }

    /**
     * Cancels classic discovery, then stops the LE scan and releases the helper, the same teardown
     * startSearch runs before replacing an existing callback.
     */
    override fun stopSearch() {
        bluetoothHelper().apply {

            BluetoothHelper.adapter?.cancelDiscovery()

            stopScan()

            release()
        }
    }

    @SuppressLint("MissingPermission")
    override fun startSearch() {

        bluetoothHelper().apply {

            val success = PageAction(2, this@LEBluetoothPage)

            val failure = PageAction(3, this@LEBluetoothPage)

            // The receiver is registered before the version check, so it is registered even on
            // versions below JELLY_BEAN_MR2, where the method returns without scanning.
            BluetoothHelper.receiver.register(context)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
                return

            // A non-null callback means an earlier call left a scan in place, and it is stopped
            // and released before a new callback replaces it.
            if (leScanCallback != null) {

                BluetoothHelper.adapter?.cancelDiscovery()

                stopScan()

                release()
            }

            val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // LE scanning here depends on the GPS provider being on; with it off, the page prompts
            // for location instead of scanning.
            if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                BluetoothHelper.locationTools.register(BluetoothHelper.receiver, context, true)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

                    stopScan()

                    // The new callback receives the helper and PageAction 2, which calls
                    // retrySearch when run.
                    leScanCallback = LeScanCallback(this@apply, success)

                    BluetoothHelper.adapter?.startLeScan(leScanCallback)
                }

                ViewIds.enableButton
                        .let { getCachedView(it) }
                        .let { it as TextView }
                        .apply { visibility = View.GONE }

                // 60 * 60 * 1000 = 3,600,000 ms, so PageAction 3, which sets RESULT_OK and
                // finishes the page, is scheduled about one hour after the scan starts.
                Handler().postDelayed(DelayedRunnable(failure), 60 * 60 * 1000L)
            } else {
                ViewIds.enableButton
                        .let { getCachedView(it) }
                        .let { it as TextView }
                        .apply { visibility = View.VISIBLE }

                LocationHelper.enableLocation(this@LEBluetoothPage)
            }
        }
    }

    private var viewCache: HashMap<Int, View?>? = null
}
