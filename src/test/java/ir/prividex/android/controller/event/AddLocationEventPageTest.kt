/*
 * Checks how the location picker's map follows GPS fixes and how the chosen point reaches the
 * description page. With permission, the map centres on the last known fix and follows new fixes
 * until the user drags it. After a drag, later fixes leave the focal point alone, and submit
 * passes that point on. Without permission, nothing is asked for until the my-location button is
 * pressed, and submit then passes no coordinates.
 */
package ir.prividex.android.controller.event

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.*
import ir.prividex.android.R
import ir.prividex.android.helper.LocationHelper
import org.belrotro.ui.MapView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddLocationEventPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun setUp() {
        // LocationHelper keeps the current fix in a static field, so it is cleared to keep one
        // test from seeing another's location.
        LocationHelper.currentLocation = null
        clearEvents()
    }

    /**
     * Only latitude varies between fixes; longitude stays at 51.4.
     */
    private fun fix(lat: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 51.4; time = System.currentTimeMillis() }

    @Test
    fun myLocationShowsTheFixOnTheMapAndSubmitPassesItToTheDescriptionPage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.7))
        val page = launch(AddLocationEventPage::class.java, person("p1"))
        val map = page.findViewById<MapView>(R.id.mapView)
        // focalPointPosition holds latitude in y and longitude in x.
        assertEquals(35.7, map.focalPointPosition.y, 0.0)
        // The my-location button gets a background once a fix is known.
        assertNotNull(page.findViewById<View>(R.id.myLocationButton).background)
        shadowOf(manager).simulateLocation(fix(35.8))
        idle()
        assertEquals(35.8, map.focalPointPosition.y, 0.0)

        page.click(R.id.submitButton)
        val next = page.started(AddEventDescriptionPage::class.java, "p1")
        assertEquals(35.8, next.getDoubleExtra("latitude", 0.0), 0.0)
        assertEquals(51.4, next.getDoubleExtra("longitude", 0.0), 0.0)
        assertTrue(page.isFinishing)
    }

    @Test
    fun withoutPermissionOnlyTheMyLocationButtonAsksForIt() {
        val page = launch(AddLocationEventPage::class.java, person("p1"))
        assertNull(shadowOf(page).lastRequestedPermission)
        page.click(R.id.myLocationButton)
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page).lastRequestedPermission.requestedPermissions[0])
        page.click(R.id.submitButton)
        assertFalse(page.started(AddEventDescriptionPage::class.java).hasExtra("latitude"))
    }

    /**
     * Sends a down event at (100, 100), then a move and an up at (100 + dx, 100 + dy). For
     * example, dx −300 and dy 200 end at (−200, 300).
     */
    private fun drag(map: View, dx: Float, dy: Float) {
        val time = SystemClock.uptimeMillis()
        for ((action, step) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 1f, MotionEvent.ACTION_UP to 1f)) {
            map.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 100 + dx * step, 100 + dy * step, 0))
        }
    }

    @Test
    fun aPlaceDraggedToIsTheOneTheStoredEventHoldsAndLaterFixesDoNotMoveIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.7))
        val page = launch(AddLocationEventPage::class.java, person("p1"))
        val map = page.findViewById<MapView>(R.id.mapView)
        drag(map, -300f, 200f)
        idle()
        val picked = map.focalPointPosition
        // Dragging left and down moves the focal point east and north of the fix at (51.4, 35.7).
        assertTrue(picked.x > 51.4 && picked.y > 35.7)
        shadowOf(manager).simulateLocation(fix(35.8))
        idle()
        // assertSame requires that the new fix does not even replace the position object.
        assertSame(picked, map.focalPointPosition)

        page.click(R.id.submitButton)
        val description = Robolectric.buildActivity(AddEventDescriptionPage::class.java, page.started(AddEventDescriptionPage::class.java)).setup().get()
        description.click(R.id.submitButton)
        val data = events(3).single().getJSONObject("data")
        // The stored event holds the dragged point, not the latest fix at 35.8.
        assertEquals(picked.y, data.getDouble("latitude"), 0.0)
        assertEquals(picked.x, data.getDouble("longitude"), 0.0)
    }
}
