package app.events

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import app.events.sync.EventRepository
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The stored events; the repository keeps them in a cache that outlives a test, so tests empty it first. */
fun storedEvents(): JSONArray = EventRepository.instance.getEvents()

fun clearEvents() {
    while (storedEvents().length() > 0) storedEvents().remove(0)
}

fun events(type: Int) = (0 until storedEvents().length()).map { storedEvents().getJSONObject(it) }.filter { it.getInt("type") == type }

fun storeEvent(person: String, type: Int, time: String, data: JSONObject = JSONObject()) {
    storedEvents().put(JSONObject().put("person", person).put("type", type).put("create_time", time).put("data", data).put("status", false))
}

fun gps(on: Boolean) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    .setProviderEnabled(LocationManager.GPS_PROVIDER, on)

fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

const val DEVICE = "00:11:22:33:44:55"

/** A classic discovery's broadcasts: the device found, then its end. */
fun discoveryFinds(address: String?) {
    val app = RuntimeEnvironment.getApplication()
    val adapter = BluetoothAdapter.getDefaultAdapter()
    address?.let { app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(it))) }
    adapter.cancelDiscovery()
    app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
    idle()
}
