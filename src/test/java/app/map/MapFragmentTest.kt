/*
 * Tests of MapFragment against a mock server. The server provides the map list, a keyed staff
 * list, the plain and encrypted zone files and one icon image. setUp clears the fragment's static
 * tile cache, focus longitude and selected index, so each test starts on the first map with
 * nothing cached. open() commits a new fragment into an activity's content view, and drawn() reads
 * the elements of its vector layer. The tests poll drawn() with awaitMain because loading finishes
 * after the view is up.
 */
package app.map

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.*
import app.model.encryptZones
import app.model.zoneData
import app.model.zoneKey
import app.util2.getString2
import app.util2.putString2
import ir.prividex.android.R
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.belrotro.core.LngLat
import org.belrotro.ui.MapView
import org.belrotro.vectorelements.Label
import org.belrotro.vectorelements.Marker
import org.belrotro.vectorelements.Polygon
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

class MapFragmentTest : ServerTest() {
    /**
     * The first map has an empty key, so its data is read as plain text; the first line of its
     * comment becomes the map hint.
     */
    private val mapsList = """{"hint":"Stay home.","list":[{"id":"1","version":1,"name":"Open zones",
        "comment":"Red: many cases\nOrange: some","key":"","priority":"a"}]}"""
    /**
     * The staff map carries zoneKey, so its file, at /map/2.3.csv after its id and version, is
     * served encrypted with that key.
     */
    private val staffList = JSONObject().put("list", JSONArray().put(JSONObject().put("id", "2").put("version", 3)
        .put("name", "Staff zones").put("comment", "").put("key", zoneKey).put("priority", "b"))).toString()

    @Before
    fun setUp() {
        MapFragment.tileCache.clear()
        MapFragment.focusLongitude = 0.0
        MapFragment.selectedIndex = 0
        server.answerPaths("/map/maps.json" to json(mapsList), "/api/v1/map" to json(staffList), "/map/1.1.csv" to json(zoneData),
            "/map/2.3.csv" to json(encryptZones("1\nl,35.0,53.0,Secret,12,4278190080", zoneKey)),
            "/map/image/7.png" to MockResponse().setBody(Buffer().write(File("stubs/server/cdn/map/image/1.png").readBytes())))
    }

    private fun open(activity: FragmentActivity) = MapFragment().also {
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, it).commitNow()
    }

    private fun MapFragment.drawn() = vectorLayer!!.elements

    private fun <T : View> MapFragment.find(id: Int): T = view!!.findViewById(id)

    @Test
    fun mapTabListsTheMapsAndDrawsThePickedOne() {
        signIn(listOf(), "maps_view")
        val activity = launch(FragmentActivity::class.java)
        open(activity)
        // Waits until both the plain and the keyed map lists are saved in preferences, so that the
        // second open can read them.
        awaitMain { getString2("maps_data") != "" && getString2("enc_maps_data") != "" }

        // the tab opened again shows the first map, drawn at the camera's coarse level
        val fragment = open(activity)
        awaitMain { fragment.drawn().isNotEmpty() }
        assertEquals("Open zones", fragment.find<TextView>(R.id.nameTextView).text)
        // At the coarse level the zone data holds a single path, so exactly one polygon is drawn.
        // Its fill is expected at alpha 128 and its outline fully transparent.
        val style = (fragment.drawn().single() as Polygon).style
        assertEquals(listOf<Short>(255, 152, 0, 128), style.color!!.run { listOf(r, g, b, a) })
        assertEquals(0.toShort(), style.lineStyle!!.color!!.a)

        // the hint shows its first line; a tap shows the whole text with the list's hint
        val hint = fragment.find<TextView>(R.id.mapHintTextView)
        assertEquals("Red: many cases", hint.text)
        hint.performClick()
        val hintDialog = ShadowDialog.getLatestDialog()
        // The dialog text is the whole comment followed directly by the list's hint and a newline,
        // with no separator between them.
        assertEquals("Red: many cases\nOrange: someStay home.\n",
            hintDialog.findViewById<TextView>(R.id.descriptionTextView).text)
        hintDialog.findViewById<TextView>(R.id.yesTextView).performClick()
        assertFalse(hintDialog.isShowing)

        // the select dialog lists both maps; the keyed one is fetched, decrypted and drawn
        fragment.find<View>(R.id.selectButton).performClick()
        val rows = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.mainLayout)
        assertEquals(listOf("Open zones", "Staff zones"),
            (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.titleTextView).text })
        // Picking the second row fetches the staff file, decrypts it with the key and draws its
        // one text line as a label.
        rows.getChildAt(1).performClick()
        awaitMain { fragment.drawn().any { it is Label } }
        assertEquals("Secret", (fragment.drawn().single() as Label).text)
        assertEquals("Staff zones", fragment.find<TextView>(R.id.nameTextView).text)
        // The downloaded version, 3, is saved in a preferences file whose name ends with the map
        // id 2.
        assertEquals(3, activity.getSharedPreferences("map_data_v1.3.3.3_2", 0).getInt("version", 0))
    }

    @Test
    fun cameraMovesRedrawTheAreasInViewAndIconsComeThroughPicasso() {
        // Here the map list comes from preferences rather than from a signed-in fetch.
        putString2("maps_data", mapsList)
        val activity = launch(FragmentActivity::class.java)
        val fragment = open(activity)
        awaitMain { fragment.drawn().isNotEmpty() }
        val mapView = fragment.find<MapView>(R.id.mapView)

        // closer in, the fine level's path shows; its icon is fetched first, and a collection on the way loses it not
        mapView.setFocalPointPosition(LngLat(51.4, 35.7), 0f)
        mapView.setZoom(10f, 0f)
        val icon = File(activity.cacheDir, "map/images/7.png")
        // Each poll forces a garbage collection and 50 ms of main looper time until the icon file
        // is saved, so the image load has to survive a collection before it finishes.
        awaitMain { System.gc(); ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); icon.exists() }
        // The fine path's green channel is 0, unlike the coarse fill's 152.
        assertEquals(0.toShort(), (fragment.drawn().single() as Polygon).style.color!!.g)

        // the next stable camera draws the saved icon as a marker
        mapView.setFocalPointPosition(LngLat(51.5, 35.7), 0f)
        awaitMain { fragment.drawn().any { it is Marker } }
        assertEquals(24f, (fragment.drawn().single { it is Marker } as Marker).style.size)
    }
}
