/*
 * Tests of the home tab of HomePage against a mock server. The infected-figures file served in
 * init feeds the summary texts and the line chart. The nav buttons either start pages or switch
 * the bottom navigation, and the two guide tours show in order. setUp resets the static
 * total/daily switch and the tour-shown flag, since both outlive a test. Tests that do not check
 * tours call noTours() before start(), so no tour covers the views.
 */
package app.home.listeners

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.*
import app.util.TourHelper
import app.util2.getBoolean2
import com.github.mikephil.charting.charts.LineChart
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.prividex.android.R
import ir.prividex.android.controller.about.AboutPage
import ir.prividex.android.controller.home.HomePage
import ir.prividex.android.controller.person.PersonQRPage
import ir.prividex.android.controller.person.PersonQRScanPage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class HomeFragmentTest : ServerTest() {
    init {
        // This is the default answer for every test; a test may replace it with its own
        // answerPaths call, as the missing-date test does.
        server.answerPaths("/data/infected.json" to json("{\"last_update\":\"2020-04-10\",\"iran\":{\"patients\":[10,14,20,27,33,41,50]," +
                "\"dead\":[0,1,1,2,3,3,4],\"recovered\":[0,2,4,7,11,16,22]}}"))
    }

    @Before
    fun setUp() {
        // Total mode is the starting state that the first test toggles away from; a daily mode
        // left over from another test would change the texts.
        HomeFragment.showTotal = true
        TourHelper.tourShown = false
    }

    private fun start() = launch(HomePage::class.java)

    private fun HomePage.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Searches the tree depth-first and returns the first TextView whose text matches exactly, or
     * null when there is none.
     */
    private fun find(view: View, text: String): TextView? = when (view) {
        is TextView -> view.takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun showsTheSummaryFromTheInfectedFileAndTogglesTotalAndDaily() {
        noTours()
        val page = start()

        // The summary arrives later, so the test runs the main looper until the patients button
        // becomes visible.
        awaitMain { page.findViewById<LinearLayout>(R.id.patientsButton).visibility == View.VISIBLE }
        // The figures are the last values of each list, and the bracket holds the last day's rise:
        // patients 50 - 41 = 9, deaths 4 - 3 = 1, recovered 22 - 16 = 6.
        assertEquals("Patients: 50 (+9)", page.text(R.id.patientsTextView))
        assertEquals("Deaths: 4 (+1)", page.text(R.id.deadTextView))
        assertEquals("Recovered: 22 (+6)", page.text(R.id.recoveredTextView))
        // 2020-04-10 is 22 Farvardin 1399.
        assertTrue(page.text(R.id.lastUpdateTextView).startsWith("All figures to 22 "))
        val chart = page.findViewById<LineChart>(R.id.lineChart)
        // In total mode the chart plots the raw series.
        assertEquals(listOf(10f, 14f, 20f), chart.data!!.sets[0].entries.take(3).map { it.y })

        page.findViewById<LinearLayout>(R.id.patientsButton).performClick()

        assertEquals("New patients: 9", page.text(R.id.patientsTextView))
        assertEquals("New deaths: 1", page.text(R.id.deadTextView))
        // In daily mode each point is that day's rise: 14 - 10 = 4 and 20 - 14 = 6, while the
        // first day keeps its 10.
        assertEquals(listOf(10f, 4f, 6f), chart.data!!.sets[0].entries.take(3).map { it.y })
    }

    @Test
    fun aSummaryWithoutItsUpdateDateStillShowsTheFigures() {
        server.answerPaths("/data/infected.json" to json("{\"iran\":{\"patients\":[10,14],\"dead\":[0,1],\"recovered\":[0,2]}}"))
        noTours()
        val page = start()
        awaitMain { page.findViewById<LinearLayout>(R.id.patientsButton).visibility == View.VISIBLE }
        assertEquals("Patients: 14 (+4)", page.text(R.id.patientsTextView))
        // Without last_update the date line is empty, yet the figures still come from the lists:
        // 14, up 4 from 10.
        assertEquals("", page.text(R.id.lastUpdateTextView))
    }

    @Test
    fun navButtonsOpenAboutShareMapAndMe() {
        noTours()
        val page = start()
        page.findViewById<View>(R.id.aboutButton).performClick()
        page.started(AboutPage::class.java)

        page.findViewById<View>(R.id.shareButton).performClick()
        // Share wraps its text intent in a chooser, so the test reads the inner intent from
        // EXTRA_INTENT.
        val chooser = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(page.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT))

        page.findViewById<View>(R.id.mapButton).performClick()
        assertEquals(R.id.action_map, page.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)

        // A fresh page is started for the me button, since the map button has already moved the
        // first page to another tab.
        val again = start()
        again.findViewById<View>(R.id.meButton).performClick()
        assertEquals(R.id.action_me, again.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
    }

    @Test
    fun scanAndQrButtonsServeThePrimaryPersonOnly() {
        noTours()
        // With nobody signed in, the scan button is hidden.
        assertEquals(View.GONE, start().findViewById<View>(R.id.scanButton).visibility)

        signIn(listOf(person("p1")))
        val page = start()
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.qrButton).visibility)

        page.findViewById<View>(R.id.scanButton).performClick()
        // Scanning is tied to the primary person, p1.
        page.started(PersonQRScanPage::class.java, "p1")

        page.findViewById<View>(R.id.qrButton).performClick()
        page.started(PersonQRPage::class.java)
    }

    @Test
    fun theMapTourComesFirstThenTheMeTourEachOnce() {
        val page = start()
        // No noTours() call here, so the map tour is free to show; the 100 ms idle lets it appear.
        idle(Duration.ofMillis(100))
        val decor = page.window.decorView
        assertTrue(find(decor, page.getString(R.string.map_tour_guide))?.isShown == true)
        assertTrue(TourHelper.tourShown)

        // Pressing ok on the map guide closes it, and after 200 ms the me guide shows. Both are
        // then marked as shown in preferences, so each tour appears only once.
        find(decor, page.getString(R.string.ok))!!.performClick()
        idle(Duration.ofMillis(200))

        assertNull(find(decor, page.getString(R.string.map_tour_guide)))
        assertTrue(find(decor, page.getString(R.string.me_tour_guide))?.isShown == true)
        assertTrue(getBoolean2("tour_map") && getBoolean2("tour_me"))
    }
}
