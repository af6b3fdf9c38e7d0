package ir.prividex.android.controller.event

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import app.events.*
import ir.prividex.android.R
import ir.prividex.android.helper.LocationHelper
import org.belrotro.ui.MapView
import org.json.JSONObject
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
        LocationHelper.currentLocation = null
    }

    private fun open() = Robolectric.buildActivity(AddLocationEventPage::class.java,
        Intent(app, AddLocationEventPage::class.java).putExtra("person", personJson("p1").toString())).setup().get()

    private fun fix(lat: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 51.4; time = System.currentTimeMillis() }

    @Test
    fun myLocationShowsTheFixOnTheMapAndSubmitPassesItToTheDescriptionPage() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.7))
        val page = open()
        val map = page.findViewById<MapView>(R.id.mapView)
        assertEquals(35.7, map.focalPointPosition.y, 0.0)
        assertNotNull(page.findViewById<View>(R.id.myLocationButton).background)
        shadowOf(manager).simulateLocation(fix(35.8))
        idle()
        assertEquals(35.8, map.focalPointPosition.y, 0.0)

        page.findViewById<View>(R.id.submitButton).performClick()
        val next = shadowOf(page).nextStartedActivity
        assertEquals(AddEventDescriptionPage::class.java.name, next.component!!.className)
        assertEquals("p1", JSONObject(next.getStringExtra("person")!!).getString("id"))
        assertEquals(35.8, next.getDoubleExtra("latitude", 0.0), 0.0)
        assertEquals(51.4, next.getDoubleExtra("longitude", 0.0), 0.0)
        assertTrue(page.isFinishing)
    }

    @Test
    fun withoutPermissionOnlyTheMyLocationButtonAsksForIt() {
        val page = open()
        assertNull(shadowOf(page).lastRequestedPermission)
        page.findViewById<View>(R.id.myLocationButton).performClick()
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(page).lastRequestedPermission.requestedPermissions[0])
        page.findViewById<View>(R.id.submitButton).performClick()
        assertFalse(shadowOf(page).nextStartedActivity.hasExtra("latitude"))
    }
}
