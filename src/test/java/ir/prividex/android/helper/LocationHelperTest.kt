package ir.prividex.android.helper

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationHelperTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val manager = RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var fixes = 0

    @Before
    fun setUp() {
        LocationHelper.currentLocation = null
        LocationHelper.locationListener = null
    }

    private fun fix(lat: Double) = Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = 51.0; time = System.currentTimeMillis() }

    @Test
    fun myLocationTakesTheLastFixThenFollowsUpdates() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(35.0))

        LocationHelper.requestLocation(activity, true, Runnable { fixes++ })
        assertEquals(35.0, LocationHelper.currentLocation!!.latitude, 0.0)
        assertEquals(1, fixes)

        shadowOf(manager).simulateLocation(fix(36.0))
        shadowOf(activity.mainLooper).idle()
        assertEquals(36.0, LocationHelper.currentLocation!!.latitude, 0.0)
        assertEquals(2, fixes)
    }

    @Test
    fun withoutPermissionAsksForItOnlyWhenTold() {
        LocationHelper.requestLocation(activity, false, Runnable { fixes++ })
        assertNull(shadowOf(activity).lastRequestedPermission)
        LocationHelper.requestLocation(activity, true, Runnable { fixes++ })
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertNull(LocationHelper.currentLocation)
        assertEquals(0, fixes)
    }
}
