package ir.prividex.android.controller.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.events.clearEvents
import app.events.signInAs
import app.events.storedEvents
import ir.prividex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BluetoothPagesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val device: BluetoothDevice = adapter.getRemoteDevice("00:11:22:33:44:55")

    private val pages = ArrayList<ActivityController<out Activity>>()

    /** Each page is closed after the test, which unregisters the shared receiver from its context. */
    @After
    fun tearDown() = pages.forEach { it.destroy() }

    private fun <T : Activity> open(page: Class<T>): T = Robolectric.buildActivity(page).setup().also { pages.add(it) }.get()

    @Before
    fun setUp() {
        clearEvents()
        signInAs("p1")
        shadowOf(adapter).setEnabled(true)
    }

    private fun location(on: Boolean) =
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on)

    private fun Activity.enableButton() = findViewById<TextView>(R.id.enableButton)

    private fun meetings() = (0 until storedEvents().length()).map { storedEvents().getJSONObject(it) }
        .filter { it.getInt("type") == 1 }.map { it.getString("person") + " " + it.getJSONObject("data").getString("address") }

    private fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

    @Test
    fun leSearchRecordsEachDeviceOnceSearchesAgainAndClosesAfterAnHour() {
        location(true)
        val page = open(LEBluetoothPage::class.java)
        assertEquals(View.GONE, page.enableButton().visibility)
        val scan = shadowOf(adapter).singleLeScanCallback

        scan.onLeScan(device, -60, ByteArray(0))
        idle()
        assertEquals(listOf("p1 00:11:22:33:44:55"), meetings())
        val again = shadowOf(adapter).singleLeScanCallback
        assertNotSame(scan, again) // action 2: the search started again
        again.onLeScan(device, -60, ByteArray(0))
        idle()
        assertEquals(1, meetings().size)
        assertFalse(page.isFinishing)

        idle(Duration.ofHours(1)) // action 3
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun leSearchWithLocationOffShowsTheButtonAndAsksForLocation() {
        location(false)
        val page = open(LEBluetoothPage::class.java)
        assertEquals(View.VISIBLE, page.enableButton().visibility)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).nextStartedActivity.action)
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
    }

    @Test
    fun nSearchRunsTheActionsAsLocationAndDiscoveryGo() {
        location(false)
        val page = open(NBluetoothPage::class.java)
        // action 1: the button shows and location is asked for; no discovery
        assertEquals(View.VISIBLE, page.enableButton().visibility)
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(page).nextStartedActivity.action)
        assertFalse(adapter.isDiscovering)

        location(true)
        page.enableButton().performClick()
        // action 0: the button hides and the discovery runs
        assertEquals(View.GONE, page.enableButton().visibility)
        assertTrue(adapter.isDiscovering)

        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        idle()
        assertEquals(listOf("p1 00:11:22:33:44:55"), meetings())

        adapter.cancelDiscovery()
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        idle()
        assertTrue(adapter.isDiscovering) // action 2: searched again

        idle(Duration.ofHours(1)) // action 3
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun closingThePageStopsTheSearch() {
        location(true)
        Robolectric.buildActivity(NBluetoothPage::class.java).setup().destroy()
        assertFalse(adapter.isDiscovering)
        Robolectric.buildActivity(LEBluetoothPage::class.java).setup().destroy()
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        idle()
        assertNull(meetings().firstOrNull())
    }
}
