package ir.prividex.android.controller.home

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import app.account.api.AccountManager
import app.awaitMain
import app.family.list.FamilyFragment
import app.map.MapFragment
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.startServer
import app.ui.register.DisableFeatureFragment
import app.ui.register.RegisterFragment
import app.util.TourHelper
import app.util2.mainPreferences
import app.util2.putString2
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.prividex.android.R
import ir.prividex.android.controller.update.UpdatePage
import ir.prividex.android.controller.user.LoginPage
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private val server = startServer()
    private val paths = CopyOnWriteArrayList<String>()
    private var version = "{}"

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                paths.add(request.path)
                return if (request.path == "/data/version_myket.json") MockResponse().setBody(version)
                else MockResponse().setResponseCode(404)
            }
        }
    }

    @Before
    fun noTours() {
        TourHelper.tourShown = false
        mainPreferences().edit().putBoolean("tour_map", true).putBoolean("tour_me", true).apply()
    }

    @After
    fun tearDown() = server.shutdown()

    private fun start(intent: Intent = Intent(RuntimeEnvironment.getApplication(), HomePage::class.java)) =
        Robolectric.buildActivity(HomePage::class.java, intent).setup().get()

    private fun HomePage.select(id: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId = id
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun HomePage.shown() = supportFragmentManager.findFragmentById(R.id.mainFrameLayout)

    @Test
    fun startsOnTheHomeTabAndChecksTheVersionFile() {
        val page = start()
        assertTrue(page.shown() is app.home.listeners.HomeFragment)
        assertEquals(R.id.action_home, page.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        awaitMain { "/data/version_myket.json" in paths }
    }

    @Test
    fun turnedOffFeaturesShowTheConfigMessage() {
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
        val controller = Robolectric.buildActivity(HomePage::class.java).setup()
        val page = controller.get()
        page.select(R.id.action_family)
        assertTrue(page.shown() is RegisterFragment)

        page.findViewById<TextView>(R.id.registerButton).performClick()
        assertEquals(LoginPage::class.java.name, shadowOf(page).nextStartedActivity.component?.className)

        // Once registered, the tab is rebuilt on resume.
        AccountManager.setRegisterState(2)
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.shown() is FamilyFragment)
    }

    @Test
    fun thePageExtraSelectsItsTab() {
        val page = start(Intent(RuntimeEnvironment.getApplication(), HomePage::class.java).putExtra("page", R.id.action_map))
        assertEquals(R.id.action_map, page.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        assertTrue(page.shown() is MapFragment)
    }

    @Test
    fun backReturnsHomeThenLeaves() {
        val page = start()
        page.select(R.id.action_map)

        page.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.action_home, page.findViewById<BottomNavigationView>(R.id.bottomNavigation).selectedItemId)
        assertFalse(page.isFinishing)

        page.onBackPressed()
        assertTrue(page.isFinishing)
    }

    @Test
    fun aForcedUpdateOpensUpdatePage() {
        version = "{\"version\":20100009,\"min_version\":20100009,\"url\":\"https://example.org/app.apk\",\"title\":\"V2\"}"
        val page = start()

        awaitMain { shadowOf(page).peekNextStartedActivity() != null }
        val next = shadowOf(page).nextStartedActivity
        assertEquals(UpdatePage::class.java.name, next.component?.className)
        assertEquals("https://example.org/app.apk", JSONObject(next.getStringExtra("version")!!).getString("url"))
    }

    @Test
    fun anOptionalUpdateShowsTheDialogWhoseConfirmOpensTheUrl() {
        version = "{\"version\":20100009,\"url\":\"https://example.org/app.apk\",\"description\":\"Faster\"}"
        val page = start()

        awaitMain { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Faster", dialog.findViewById<TextView>(R.id.descriptionTextView).text.toString())
        dialog.findViewById<TextView>(R.id.confirmButton).performClick()
        assertEquals("https://example.org/app.apk", shadowOf(page).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun anUpdateThatIsNotNewerShowsNothing() {
        version = "{\"version\":20100004,\"min_version\":20100009,\"url\":\"https://example.org/app.apk\"}"
        val page = start()

        // Requests are handled in order: once a later one is answered, the version file was handled.
        var later = false
        HttpClient.instance.getAsync(server.url("/later").toString(), object : ApiHost {
            override fun handleResponse(response: ApiResponse) { later = true }
            override fun getActivity() = null
            override fun isOnline() = true
        })
        awaitMain { later }
        assertEquals(null, ShadowDialog.getLatestDialog())
        assertEquals(null, shadowOf(page).nextStartedActivity)
    }
}
