/*
 * Each run builds a fresh BluetoothHelper on the service and starts one search with false, so no
 * helper state carries over between runs.
 */
package ir.prividex.android.tracking.event.listener

import android.app.Service
import ir.prividex.android.helper.BluetoothHelper

/** A bluetooth check of BackgroundService: one search whose devices are recorded as meeting events. */
class BluetoothUpdateCallback(private val service: Service) : Runnable {
    override fun run() {
        BluetoothHelper(service).search(false)
    }
}
