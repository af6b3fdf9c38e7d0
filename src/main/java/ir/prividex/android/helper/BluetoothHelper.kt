/*
 * Runs classic bluetooth discovery and records newly seen devices as events. Every helper shares
 * one DeviceReceiver and one LocationTools from the companion, so the receiver serves whichever
 * helper last started a search. search binds and registers the receiver and stores the actions it
 * runs, and stop or release detaches it.
 */
package ir.prividex.android.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import app.account.api.AccountManager
import app.events.sync.EventRepository
import app.events.sync.addEvent
import org.json.JSONObject

/**
 * Searches for the bluetooth devices nearby. Each device found is recorded once per helper as a
 * meeting event (type 1) of the primary person.
 */
@SuppressLint("MissingPermission")
class BluetoothHelper(val context: Context) {
    /**
     * Cleared by release; stopScan uses it while it is still set.
     */
    var leScanCallback: LeScanCallback? = null
    /**
     * Replaced by each search; DeviceReceiver reads action 2 from it when discovery finishes.
     */
    internal var actions: Array<out Runnable> = arrayOf()
    /**
     * Addresses already recorded by this helper; a new helper starts empty and records devices
     * again.
     */
    private val recorded = HashSet<String>()
    /**
     * Set at most once per helper, by the first search that passes action 3; later searches post
     * no second timeout.
     */
    private var timeout: Runnable? = null

    /**
     * A classic discovery. Actions: 0 location is on and the search runs, 1 location is off (no
     * search), 2 the discovery ended (search again), 3 the search time (an hour) is over. Without
     * actions the receiver is released when the discovery ends. ask: a page asks to switch
     * location on again when it goes off during the search.
     */
    fun search(ask: Boolean, vararg actions: Runnable) {
        this.actions = actions
        // With location off, nothing is registered and discovery is not started.
        if (!locationTools.isEnabled(context)) {
            actions.getOrNull(1)?.run()
            return
        }
        // Bound before registering, so the first broadcasts reach this helper.
        receiver.helper = this
        locationTools.register(receiver, context, ask)
        actions.getOrNull(0)?.run()
        adapter?.startDiscovery()
        if (timeout == null) {
            timeout = actions.getOrNull(3)?.let { DelayedRunnable(it) }
            // 60 * 60 * 1000 ms is 3,600,000 ms, one hour, posted on the main looper.
            timeout?.let { Handler(Looper.getMainLooper()).postDelayed(it, 60 * 60 * 1000L) }
        }
    }

    fun stop() {
        adapter?.cancelDiscovery()
        // stopScan runs before release, which nulls leScanCallback; in the reverse order
        // stopLeScan would be skipped.
        stopScan()
        release()
    }

    fun stopScan() {
        leScanCallback?.let { adapter?.stopLeScan(it) }
    }

    fun release() {
        leScanCallback = null
        // The shared receiver's helper is cleared only if it is this one; unregistering happens
        // either way.
        if (receiver.helper == this) {
            receiver.helper = null
        }
        receiver.unregister()
    }

    /** Records a device not yet seen by this helper; false for one already seen. */
    fun found(device: BluetoothDevice?): Boolean {
        val address = device?.address ?: return false
        // add returns false for a known address, so each address is recorded at most once per
        // helper.
        if (!recorded.add(address)) {
            return false
        }
        // Without a primary person, the address is still marked as seen but no event is stored.
        AccountManager.getPrimaryPerson()?.let {
            EventRepository.instance.addEvent(it.id, 1, JSONObject().put("address", address))
        }
        return true
    }

    companion object {
        /**
         * Read on each access; it is null on a device without bluetooth, and every ?. call then
         * does nothing.
         */
        val adapter: BluetoothAdapter?
            get() = BluetoothAdapter.getDefaultAdapter()
        val receiver = DeviceReceiver()
        val locationTools = LocationTools()
    }
}

/** Hears the devices that a discovery finds, its end, and changes of the location setting. */
class DeviceReceiver : BroadcastReceiver() {
    var helper: BluetoothHelper? = null
    internal var ask = false
    private var context: Context? = null

    fun register(context: Context) {
        // Unregistering first keeps a single registration, even when register is called twice.
        unregister()
        val filter = IntentFilter(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        context.registerReceiver(this, filter)
        this.context = context
    }

    fun unregister() {
        context?.unregisterReceiver(this)
        context = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            BluetoothDevice.ACTION_FOUND -> helper?.found(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))
            // When action 2 is present, only it runs, so a repeated search keeps the receiver
            // registered.
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> helper?.let { it.actions.getOrNull(2)?.run() ?: it.release() }
            LocationManager.PROVIDERS_CHANGED_ACTION -> {
                val page = this.context
                // Acts only for searches started with ask on an Activity context, and only when
                // location has gone off.
                if (ask && page is Activity && !BluetoothHelper.locationTools.isEnabled(page)) {
                    LocationHelper.enableLocation(page)
                }
            }
        }
    }
}

/** The location side of a search: bluetooth discovery needs the location switched on. */
class LocationTools {
    fun isEnabled(context: Context): Boolean =
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager).isProviderEnabled(LocationManager.GPS_PROVIDER)

    fun register(receiver: DeviceReceiver, context: Context, ask: Boolean) {
        receiver.register(context)
        receiver.ask = ask
    }
}
