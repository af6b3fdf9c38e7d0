/*
 * Drives the home page's bottom navigation and its version check. The routes answer the version
 * file with whatever version holds at that moment and 404 for everything else, so each test sets
 * version before start(). Tests cover the starting tab, tabs turned off by saved config, tabs that
 * need registration, the page extra, back handling, and forced, optional and not-newer updates.
 */
package ir.prividex.android.controller.home

import android.widget.TextView
import app.*
import app.account.api.AccountManager
import app.family.list.FamilyFragment
import app.map.MapFragment
import app.network.HttpClient
import app.ui.register.DisableFeatureFragment
import app.ui.register.RegisterFragment
import app.util.TourHelper
import app.util2.putString2
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.prividex.android.R
import ir.prividex.android.controller.update.UpdatePage
import ir.prividex.android.controller.user.LoginPage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomePageTest : ServerTest() {
    private var version = "{}"
    /**
     * Routes keeps the requests it received, so a test can wait on routes.to(path).
     */
    private val routes = Routes(server) { if (it.path == "/data/version_myket.json") json(version) else json("", 404) }

    @Before
    fun setUp() {
        // The tour flag is shared state, so it is reset before each test.
        TourHelper.tourShown = false
        noTours()
    }

    /**
     * The page starts with no person and only the given extras.
     */
    private fun start(vararg extras: Pair<String, Any>) = launch(HomePage::class.java, null, *extras)

    private fun HomePage.select(id: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
        // Runs queued main-thread work so that the tab's fragment is in place before shown() reads
        // it.
        idle()
    }

    private fun HomePage.shown() = supportFragmentManager.findFragmentById(R.id.mainFrameLayout)

    @Test
    fun startsOnTheHomeTabAndChecksTheVersionFile() {
        val page = start()
        assertTrue(page.shown() is app.home.listeners.HomeFragment)
        assertEquals(R.id.action_home, page.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        // The version file is fetched at start, so the test waits until the server has logged that
        // request.
        awaitMain { routes.to("/data/version_myket.json").isNotEmpty() }
    }

    @Test
    fun turnedOffFeaturesShowTheConfigMessage() {
        // The family flag governs both the me and family tabs. The medical tab shows
        // medical_notice's message rather than medical's own, which is why that one reads
        // "unused".
        putString2("config_data", JSONObject("{\"features\":{" +
                "\"family\":{\"is_enable\":false,\"message\":\"Family later\"}," +
                "\"medical\":{\"is_enable\":false,\"message\":\"unused\"},\"medical_notice\":{\"message\":\"Medical later\"}," +
                "\"map\":{\"is_enable\":false,\"message\":\"Map later\"}}}").toString())
        val page = start()

        for ((tab, message) in listOf(R.id.action_me to "Family later", R.id.action_family to "Family later",
                R.id.action_medical to "Medical later", R.id.action_map to "Map later")) {
            page.select(tab)
            assertTrue(page.shown() is DisableFeatureFragment)
            assertEquals(message, page.findViewById<TextView>(R.id.disableFeatureTextView).text.toString())
        }
    }

    @Test
    fun tabsNeedingRegistrationShowRegisterFragmentThatOpensLogin() {
        // Built through a controller so that the test can pause and resume the same page.
        val controller = Robolectric.buildActivity(HomePage::class.java).setup()
        val page = controller.get()
        page.select(R.id.action_family)
        assertTrue(page.shown() is RegisterFragment)

        page.findViewById<TextView>(R.id.registerButton).performClick()
        page.started(LoginPage::class.java)

        // Once registered, the tab is rebuilt on resume.
        AccountManager.setRegisterState(2)
        // With register state 2 the rebuilt tab is the family list instead of the register
        // fragment.
        controller.pause().resume()
        idle()
        assertTrue(page.shown() is FamilyFragment)
    }

    @Test
    fun thePageExtraSelectsItsTab() {
        // The page extra carries a menu item id, which becomes the selected tab at start.
        val page = start("page" to R.id.action_map)
        assertEquals(R.id.action_map, page.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        assertTrue(page.shown() is MapFragment)
    }

    @Test
    fun backReturnsHomeThenLeaves() {
        val page = start()
        page.select(R.id.action_map)

        // The first back from another tab returns to home instead of leaving.
        page.onBackPressed()
        idle()
        assertEquals(R.id.action_home, page.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        assertFalse(page.isFinishing)

        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun aForcedUpdateOpensUpdatePage() {
        // version equals min_version and both are above the installed version, so the update is
        // forced.
        version = "{\"version\":20100009,\"min_version\":20100009,\"url\":\"https://example.org/app.apk\",\"title\":\"V2\"}"
        val page = start()

        awaitMain { shadowOf(page).peekNextStartedActivity() != null }
        val next = page.started(UpdatePage::class.java)
        // The whole version JSON is handed to the update page as a string extra.
        assertEquals("https://example.org/app.apk", JSONObject(next.getStringExtra("version")!!).getString("url"))
    }

    @Test
    fun anOptionalUpdateShowsTheDialogWhoseConfirmOpensTheUrl() {
        // Without min_version the update is offered, not forced.
        version = "{\"version\":20100009,\"url\":\"https://example.org/app.apk\",\"description\":\"Faster\"}"
        val page = start()

        awaitMain { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Faster", dialog.findViewById<TextView>(R.id.descriptionTextView).text.toString())
        dialog.findViewById<TextView>(R.id.confirmButton).performClick()
        // Confirm starts an intent whose data is the url, and closes the dialog.
        assertEquals("https://example.org/app.apk", shadowOf(page).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun anUpdateThatIsNotNewerShowsNothing() {
        // min_version is above the installed version but version is not, and the test expects
        // neither the update page nor the dialog.
        version = "{\"version\":20100004,\"min_version\":20100009,\"url\":\"https://example.org/app.apk\"}"
        val page = start()

        // Requests are handled in order: once a later one is answered, the version file was handled.
        val later = Host()
        // Sent after start, so the version file's request was already ahead of it.
        HttpClient.instance.getAsync(server.url("/later").toString(), later)
        awaitMain { later.response != null }
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(null, shadowOf(page).nextStartedActivity)
    }
}
