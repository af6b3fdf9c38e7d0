/*
 * Handles the response to a map request. It first puts up a loading dialog that cannot be
 * cancelled. A background thread then shows the map-selection tour, builds a ZoneIndex from the
 * response body and stores it in MapFragment.tileCache under the request id. Back on the UI
 * thread, it dismisses the dialog and, if the fragment still has its view, loads the cached tiles.
 * The shared DialogUtils.currentDialog slot lets the second step find the dialog the first step
 * opened.
 */
package app.map

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.LinearLayout
import app.model.MapItem
import app.model.ZoneIndex
import app.network.ApiHost
import app.network.ApiResponse
import app.util.TourHelper
import app.util2.ActivityUtils
import app.util2.DialogUtils
import ir.prividex.android.R

class MapLoadingCallback(val page: MapFragment, val mapRequest: MapItem) : ApiHost {
    /**
     * Captured once at construction, whereas the tour call reads page.activity afresh when the
     * thread runs.
     */
    private var activity: Activity? = page.activity

    override fun getActivity(): Activity? = activity

    override fun isOnline(): Boolean = true
    override fun isLoading(): Boolean = ActivityUtils.isLoading(this)

    override fun handleResponse(response: ApiResponse) {
        val current = activity!!
        // A finishing activity gets no dialog, but the background work below still runs.
        if (!current.isFinishing) {
            val previous = DialogUtils.currentDialog
            if (previous != null) {
                try {
                    previous.cancel()
                } catch (e: Exception) {
                }
                DialogUtils.currentDialog = null
            }
            val dialog = Dialog(current, 0)
            // Only the layout's own content shows.
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_loading)
            dialog.show()
            DialogUtils.currentDialog = dialog
            // With cancel disabled, only the UI-thread step below removes this dialog.
            dialog.setCancelable(false)
        }
        Thread(object : Runnable {
            override fun run() {
                // The tour and the cache write share one try, so an exception from the tour skips
                // the cache write; the dialog is still dismissed afterwards.
                try {
                    TourHelper.showTour(page.activity, "select_map", page.view?.findViewById<LinearLayout>(R.id.selectButton), R.string.select_map_tour_guide, NoopRunnableOne)
                    // A null body is indexed as an empty string.
                    MapFragment.tileCache[mapRequest.id] = ZoneIndex(response.body ?: "", mapRequest.key)
                } catch (e: Exception) {
                }
                try {
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            val loading = DialogUtils.currentDialog
                            if (loading != null) {
                                try {
                                    loading.cancel()
                                } catch (e: Exception) {
                                }
                                DialogUtils.currentDialog = null
                            }
                            // Skipped when the view is gone; the cache entry stays for a later
                            // load.
                            if (page.isViewCreated) {
                                page.loadCachedTiles(mapRequest)
                            }
                        }
                    })
                } catch (e: Exception) {

                }
            }

        }).start()
    }

}
