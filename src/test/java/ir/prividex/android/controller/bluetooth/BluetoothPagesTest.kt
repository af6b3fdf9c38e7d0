/*
 * Exercises the LE-scan and classic-discovery Bluetooth pages against Robolectric's shadow
 * adapter, with one signed-in person. Pages opened through open are kept so tearDown can destroy
 * them. meetings reads stored type 1 events as "person address" strings to check that each device
 * is recorded once. The tests follow the pages through their numbered actions, from location off
 * through recording and searching again to closing with RESULT_OK after an hour.
 */
package ir.prividex.android.controller.bluetooth

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.provider.Settings
import android.view.View
import android.widget.TextView
import app.*
import ir.prividex.android.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BluetoothPagesTest {
    /**
     * Robolectric's default adapter, shared by every test; setUp enables it so the pages can
     * search.
     */
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val pages = ArrayList<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        clearEvents()
        // Recorded meetings carry the signed-in person's id, which is why meetings() yields "p1
        // ..." strings.
        signIn(listOf(person("p1")))
        shadowOf(adapter).setEnabled(true)
    }

    /** Closing the pages unregisters the shared receiver from their context. */
    @After
    fun tearDown() = pages.forEach { it.destroy() }

    /**
     * setup() runs the activity through create, start and resume before returning.
     */
    private fun <T : Activity> open(page: Class<T>): T = Robolectric.buildActivity(page).setup().also { pages.add(it) }.get()

    private fun Activity.enableButton() = findViewById<TextView>(R.id.enableButton)

    /** With location off, the page shows its button and asks for location. */
    private fun <T : Activity> openWithLocationOff(page: Class<T>): T {
        gps(false)
        return open(page).also {
            assertEquals(View.VISIBLE, it.enableButton().visibility)
            // With location off, the page starts the system location settings screen.
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(it).nextStartedActivity.action)
        }
    }

    private fun meetings() = events(1).map { it.getString("person") + " " + it.getJSONObject("data").getString("address") }

    private fun assertClosedWithOk(page: Activity) {
        idle(Duration.ofHours(1)) // action 3
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun leSearchRecordsEachDeviceOnceAndClosesAfterAnHour() {
        gps(true)
        val page = open(LEBluetoothPage::class.java)
        assertEquals(View.GONE, page.enableButton().visibility)
        // The callback the page registered; calling onLeScan on it hands the page a device as the
        // scanner would.
        val scan = shadowOf(adapter).singleLeScanCallback
        scan.onLeScan(adapter.getRemoteDevice(DEVICE), -60, ByteArray(0))
        idle()
        assertEquals(listOf("p1 $DEVICE"), meetings())
        val again = shadowOf(adapter).singleLeScanCallback
        // A new callback object shows the scan was restarted. The same device found again must not
        // add a second meeting.
        assertNotSame(scan, again) // action 2: searching again
        again.onLeScan(adapter.getRemoteDevice(DEVICE), -60, ByteArray(0))
        idle()
        assertEquals(1, meetings().size)
        assertFalse(page.isFinishing)
        assertClosedWithOk(page)
    }

    @Test
    fun leSearchWithLocationOffShowsTheButtonAndAsksForLocation() {
        openWithLocationOff(LEBluetoothPage::class.java)
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
    }

    @Test
    fun nSearchRunsTheActionsAsLocationAndDiscoveryGo() {
        // action 1: the button shows, location is asked for, no discovery
        val page = openWithLocationOff(NBluetoothPage::class.java)
        assertFalse(adapter.isDiscovering)

        gps(true)
        page.enableButton().performClick()
        // action 0: the button hides, the discovery runs
        assertEquals(View.GONE, page.enableButton().visibility)
        assertTrue(adapter.isDiscovering)
        discoveryFinds(DEVICE)
        assertEquals(listOf("p1 $DEVICE"), meetings())
        assertTrue(adapter.isDiscovering) // action 2: searching again
        assertClosedWithOk(page)
    }

    @Test
    fun closingThePageStopsTheSearch() {
        gps(true)
        // Destroying right after setup checks that the search stops on teardown, not only when the
        // page finishes by itself.
        Robolectric.buildActivity(NBluetoothPage::class.java).setup().destroy()
        assertFalse(adapter.isDiscovering)
        Robolectric.buildActivity(LEBluetoothPage::class.java).setup().destroy()
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
        // A device found after both pages are gone must leave no meeting, which shows the shared
        // receiver was unregistered.
        discoveryFinds(DEVICE)
        assertTrue(meetings().isEmpty())
    }
}
