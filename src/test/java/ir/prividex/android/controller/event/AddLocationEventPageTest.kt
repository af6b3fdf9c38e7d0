package ir.prividex.android.controller.event

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import app.*
import ir.prividex.android.R
import ir.prividex.android.helper.LocationHelper
import org.belrotro.ui.MapView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddLocationEventPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @Before
    fun setUp() {
        LocationHelper.currentLocation = null
    }

    private fun fix(lat: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 51.4; time = System.currentTimeMillis() }

    @Test
    fun myLocationShowsTheFixOnTheMapAndSubmitPassesItToTheDescriptionPage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.7))
        val page = launch(AddLocationEventPage::class.java, person("p1"))
        val map = page.findViewById<MapView>(R.id.mapView)
        assertEquals(35.7, map.focalPointPosition.y, 0.0)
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
}
