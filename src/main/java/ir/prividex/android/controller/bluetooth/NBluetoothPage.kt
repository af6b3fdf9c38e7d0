/*
 * Runs the same page flow as the LE variant, but hands the whole search to the helper's search
 * call. That call receives all four PageAction codes as callbacks: hide the enable button, show it
 * and ask for location, retry the search, or close with RESULT_OK. stopSearch likewise delegates
 * to the helper's stop.
 */
package ir.prividex.android.controller.bluetooth

import android.app.Activity
import android.view.View
import android.widget.TextView
import ir.prividex.android.R.id as ViewIds
import ir.prividex.android.helper.LocationHelper

class NBluetoothPage : BaseBluetoothPage() {

    // Runs one of the page's callbacks, selected by the action code
    class PageAction(private val action: Int, private val page: NBluetoothPage) : Runnable {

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
     * Caches findViewById results per id. A null result is stored but still counts as a miss, so
     * an absent id is looked up on each call.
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

    override fun stopSearch() {
        bluetoothHelper().stop()
    }

    override fun startSearch() {

        // The actions are passed in code order 0 to 3, and the helper chooses which one runs, so
        // reordering these arguments changes which reaction fires.
        bluetoothHelper().search(
                true,
                PageAction(0, this),
                PageAction(1, this),
                PageAction(2, this),
                PageAction(3, this)
        )
    }

    private var viewCache: HashMap<Int, View?>? = null
}
