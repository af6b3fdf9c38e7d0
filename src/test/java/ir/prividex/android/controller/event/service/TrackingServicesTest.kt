/*
 * Tests the two tracking services with one signed-in person and with location permission, GPS and
 * Bluetooth on. BackgroundService reads the location and Bluetooth switches on each start command.
 * It records fixes as type 6 events and discovered devices as type 1, and stops both when a later
 * command finds the switches off. LocationService records every fix as a type 5 event from create
 * to destroy and reports each change of its running state through a static callback. Without the
 * permission neither service records anything.
 */
package ir.prividex.android.controller.event.service

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import app.*
import app.util2.mainPreferences
import ir.prividex.android.R
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TrackingServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    @Before
    fun setUp() {
        clearEvents()
        signIn(listOf(person("p1")))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        gps(true)
        shadowOf(adapter).setEnabled(true)
    }

    /**
     * apply() updates the in-memory preferences at once, so a start command issued next reads the
     * new values.
     */
    private fun switches(location: Boolean, bluetooth: Boolean) = mainPreferences().edit()
        .putBoolean("location_service_state", location).putBoolean("bluetooth_service_state", bluetooth).apply()

    private fun move(lat: Double) {
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // elapsedRealtimeNanos is set along with time, so the fix carries a current age as
            // well as a wall-clock time.
            latitude = lat; longitude = 51.0; time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        // Lets the posted location callback, and any store it triggers, run before the test reads
        // events.
        idle()
    }

    private fun latitudes(type: Int) = events(type).map { it.getJSONObject("data").getDouble("latitude") }

    @Test
    fun backgroundServiceRecordsLocationsAndChecksBluetoothWhileSwitchedOn() {
        switches(location = true, bluetooth = true)
        val controller = Robolectric.buildService(BackgroundService::class.java).create().startCommand(0, 1)
        assertTrue(BackgroundService.isRunning)
        assertEquals(app.getString(R.string.background_service_running), shadowOf(shadowOf(controller.get()).lastForegroundNotification).contentText)

        move(35.0)
        idle(Duration.ofMinutes(5)) // the update interval
        move(35.5)
        assertEquals(listOf(35.0, 35.5), latitudes(6))
        assertEquals("p1", events(6)[0].getString("person"))
        // previousLocation and lastLocation are static and hold the last two recorded fixes.
        assertEquals(35.0, BackgroundService.previousLocation!!.latitude, 0.0)
        assertEquals(35.5, BackgroundService.lastLocation!!.latitude, 0.0)

        // bluetooth checks: at once, then every 5 minutes
        assertTrue(adapter.isDiscovering)
        discoveryFinds(DEVICE)
        assertEquals(DEVICE, events(1).single().getJSONObject("data").getString("address"))
        // Finding a device ends this check's discovery; the next check starts after 5 minutes.
        assertFalse(adapter.isDiscovering)
        idle(Duration.ofMinutes(5))
        assertTrue(adapter.isDiscovering)

        // switched off: the next start command stops both
        switches(location = false, bluetooth = false)
        controller.startCommand(0, 2)
        // After this cancel, any later discovery could only come from the service, so the final
        // isDiscovering check shows the service stopped it.
        adapter.cancelDiscovery()
        move(36.0)
        idle(Duration.ofMinutes(10))
        // The fix at 36.0, made after switching off, adds nothing to the two already stored.
        assertEquals(2, events(6).size)
        assertFalse(adapter.isDiscovering)
        controller.destroy()
        assertFalse(BackgroundService.isRunning)
    }

    @Test
    fun locationServiceRecordsEachFixUntilDestroyed() {
        val states = ArrayList<Boolean>()
        // Each state change appends isRunning at that moment, so the list records the start and
        // then the stop.
        LocationService.onStateChangedCallback = Runnable { states.add(LocationService.isRunning) }
        val controller = Robolectric.buildService(LocationService::class.java).create()
        assertEquals(app.getString(R.string.location_service_running), shadowOf(shadowOf(controller.get()).lastForegroundNotification).contentText)
        move(35.2)
        assertEquals(listOf(35.2), latitudes(5))
        assertEquals(35.2, controller.get().lastLocation!!.latitude, 0.0)
        controller.destroy()
        move(35.3)
        assertEquals(1, events(5).size)
        assertEquals(listOf(true, false), states)
        // The callback is static, so it is cleared to keep later tests from appending to this
        // list.
        LocationService.onStateChangedCallback = null
    }

    @Test
    fun withoutTheLocationPermissionNothingIsRecorded() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        switches(location = true, bluetooth = false)
        Robolectric.buildService(BackgroundService::class.java).create().startCommand(0, 1)
        Robolectric.buildService(LocationService::class.java).create()
        move(35.0)
        assertTrue(events(5).isEmpty() && events(6).isEmpty())
    }
}
