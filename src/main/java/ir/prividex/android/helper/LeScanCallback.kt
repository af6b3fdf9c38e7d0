/*
 * Adapts the adapter's LE scan callback to a BluetoothHelper. Every result goes to helper.found,
 * and only a true answer posts onFound to the main looper. The rssi and the scan record are
 * ignored.
 */
package ir.prividex.android.helper

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper

/** Hears an LE scan: a device new to the helper is recorded, then onFound runs on the main thread. */
class LeScanCallback(private val helper: BluetoothHelper, private val onFound: Runnable) : BluetoothAdapter.LeScanCallback {
    override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
        if (helper.found(device)) {
            Handler(Looper.getMainLooper()).post(onFound)
        }
    }
}
