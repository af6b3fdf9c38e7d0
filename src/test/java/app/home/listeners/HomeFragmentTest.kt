package app.home.listeners

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.awaitMain
import app.model.Family
import app.network.JsonModel
import app.startServer
import app.util.TourHelper
import app.util2.getBoolean2
import app.util2.mainPreferences
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.prividex.android.R
import ir.prividex.android.controller.about.AboutPage
import ir.prividex.android.controller.home.HomePage
import ir.prividex.android.controller.person.PersonQRPage
import ir.prividex.android.controller.person.PersonQRScanPage
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val server = startServer()

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.path == "/data/infected.json")
                MockResponse().setBody("{\"last_update\":\"2020-04-10\",\"iran\":{\"patients\":[10,14,20,27,33,41,50]," +
                        "\"dead\":[0,1,1,2,3,3,4],\"recovered\":[0,2,4,7,11,16,22]}}")
            else MockResponse().setResponseCode(404)
        }
    }

    @Before
    fun setUp() {
        HomeFragment.showTotal = true
        TourHelper.tourShown = false
    }

    @After
    fun tearDown() = server.shutdown()

    private fun noTours() = mainPreferences().edit().putBoolean("tour_map", true).putBoolean("tour_me", true).apply()

    private fun start() = Robolectric.buildActivity(HomePage::class.java).setup().get()

    private fun HomePage.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun find(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun showsTheSummaryFromTheInfectedFileAndTogglesTotalAndDaily() {
        noTours()
        val page = start()

        awaitMain { page.findViewById<LinearLayout>(R.id.patientsButton).visibility == View.VISIBLE }
        assertEquals("Patients: 50 (+9)", page.text(R.id.patientsTextView))
        assertEquals("Deaths: 4 (+1)", page.text(R.id.deadTextView))
        assertEquals("Recovered: 22 (+6)", page.text(R.id.recoveredTextView))
        // 2020-04-10 is 22 Farvardin 1399.
        assertTrue(page.text(R.id.lastUpdateTextView).startsWith("All figures to 22 "))
        val chart = page.findViewById<LineChart>(R.id.lineChart)
        assertEquals(listOf(10f, 14f, 20f), chart.data!!.sets[0].entries.take(3).map { it.y })

        page.findViewById<LinearLayout>(R.id.patientsButton).performClick()

        assertEquals("New patients: 9", page.text(R.id.patientsTextView))
        assertEquals("New deaths: 1", page.text(R.id.deadTextView))
        assertEquals(listOf(10f, 4f, 6f), chart.data!!.sets[0].entries.take(3).map { it.y })
    }

    @Test
    fun navButtonsOpenAboutShareMapAndMe() {
        noTours()
        val page = start()
        page.findViewById<View>(R.id.aboutButton).performClick()
        assertEquals(AboutPage::class.java.name, shadowOf(page).nextStartedActivity.component?.className)

        page.findViewById<View>(R.id.shareButton).performClick()
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(page.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT))

        page.findViewById<View>(R.id.mapButton).performClick()
        assertEquals(R.id.action_map, page.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)

        val again = start()
        again.findViewById<View>(R.id.meButton).performClick()
        assertEquals(R.id.action_me, again.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
    }

    @Test
    fun scanAndQrButtonsServeThePrimaryPersonOnly() {
        noTours()
        assertEquals(View.GONE, start().findViewById<View>(R.id.scanButton).visibility)

        AccountManager.saveUser(JsonModel.fromJson(JSONObject("{\"people\":[{\"id\":\"p1\",\"name\":\"Sara\"}]}"), Family::class.java))
        val page = start()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.qrButton).visibility)

        page.findViewById<View>(R.id.scanButton).performClick()
        val scan = shadowOf(page).nextStartedActivity
        assertEquals(PersonQRScanPage::class.java.name, scan.component?.className)
        assertEquals("p1", JSONObject(scan.getStringExtra("person")!!).getString("id"))

        page.findViewById<View>(R.id.qrButton).performClick()
        assertEquals(PersonQRPage::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
    }

    @Test
    fun theMapTourComesFirstThenTheMeTourEachOnce() {
        val page = start()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(100))
        val decor = page.window.decorView
        assertTrue(find(decor, page.getString(R.string.map_tour_guide))?.isShown == true)
        assertTrue(TourHelper.tourShown)

        find(decor, page.getString(R.string.ok))!!.performClick()
        looper.idleFor(Duration.ofMillis(200))

        assertNull(find(decor, page.getString(R.string.map_tour_guide)))
        assertTrue(find(decor, page.getString(R.string.me_tour_guide))?.isShown == true)
        assertTrue(getBoolean2("tour_map") && getBoolean2("tour_me"))
    }
}
