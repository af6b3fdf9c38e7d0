/*
 * Shared Robolectric helpers for the app's tests. They provide a MockWebServer on the port the app
 * is set to call, and a dispatcher that records every request. Fixtures build the JSON that the
 * account, event and config code reads, and small drivers click, type and check started pages.
 * Work the app runs through AsyncTask finishes on a background thread and posts back to the main
 * looper, so tests step the looper with awaitMain or idle. Several helpers write shared state such
 * as preferences, AccountManager and the event cache, so tests call them in setup to start from a
 * known point.
 */
package app

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.*
import androidx.core.os.bundleOf
import app.account.api.AccountManager
import app.events.sync.EventRepository
import app.model.Family
import app.network.*
import app.util2.mainPreferences
import app.util2.putString2
import ir.prividex.android.R
import ir.prividex.android.controller.qr.QRScanPage
import okhttp3.mockwebserver.*
import org.json.*
import org.junit.After
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.net.URL
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/** Runs the main looper until [done] holds: AsyncTask work finishes on a background thread first. */
fun awaitMain(timeoutMs: Long = 5000, done: () -> Boolean) {
    // Polls about every 5 ms and idles the main looper each time, so posted results are delivered.
    // The last idle and the assert run even after the deadline, so a result that arrived during
    // the final sleep still passes.
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
    ShadowLooper.idleMainLooper()
    assertTrue("timed out", done())
}

/** Runs the main looper, [time] on. */
fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

/** The MockWebServer that the app reaches through -Dprividex.server (the pom sets it for tests). */
fun startServer(): MockWebServer = MockWebServer().apply { start(URL(System.getProperty("prividex.server")).port) }

/** Base of the tests that talk to the app's server: a server for each test, shut down after it. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    /**
     * Built with each test instance on the fixed port, so only one such server can be up at a
     * time.
     */
    val server = startServer()

    /**
     * Frees the port for the next test's server.
     */
    @After
    fun stopServer() = server.shutdown()
}

/** Makes [server] answer by [answer], keeping every request (the app's own start-up calls too). */
class Routes(server: MockWebServer, private val answer: (RecordedRequest) -> MockResponse) : Dispatcher() {
    /**
     * Thread-safe, because the server dispatches on its own threads while the test reads the list.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    init {
        // Installing itself in init means that constructing Routes is enough. A later Routes on
        // the same server replaces this one.
        server.dispatcher = this
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        return answer(request)
    }

    /**
     * Compares the end of the full path, query included, and keeps arrival order.
     */
    fun to(path: String) = requests.filter { it.path.endsWith(path) }
}

/**
 * Sets the body as given with no content type. The code defaults to 200.
 */
fun json(body: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code).setBody(body)

/** Answers the requests whose path starts with a key of [answers]; the app's other calls
 * (the start-up config fetch and the like) get 404. */
fun MockWebServer.answerPaths(vararg answers: Pair<String, MockResponse>) {
    // The first matching key wins, so a longer prefix must come before a shorter one it overlaps.
    Routes(this) { request -> answers.firstOrNull { request.path.startsWith(it.first) }?.second ?: json("", 404) }
}

/** The next request whose path starts with [path], skipping the others. */
fun MockWebServer.takeRequestTo(path: String): RecordedRequest {
    while (true) {
        // Each request taken is consumed, so skipped ones are gone for later calls. Five seconds
        // without a request fails the test.
        val request = takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("no request to $path")
        if (request.path.startsWith(path)) return request
    }
}

/**
 * Reads the body as UTF-8 and parses it as a JSON object, which throws on any other body.
 */
fun MockWebServer.bodyTo(path: String) = JSONObject(takeRequestTo(path).body.readUtf8())

/** Checks that no request whose path starts with [path] was sent, the main looper run first. */
fun MockWebServer.noRequestTo(path: String) {
    // Idles first, so work posted to the main looper has already sent its requests. Then it drains
    // the queue with 300 ms waits, failing on the first match and returning on the first quiet
    // wait.
    ShadowLooper.idleMainLooper()
    while (true) assertFalse((takeRequest(300, TimeUnit.MILLISECONDS) ?: return).path.startsWith(path))
}

/** An ApiHost that keeps the response it is handed. */
class Host : ApiHost {
    /**
     * Null until the client hands over a response, which is what awaitMain polls for.
     */
    var response: ApiResponse? = null
    override fun handleResponse(response: ApiResponse) { this.response = response }
    override fun getActivity() = null
    override fun isOnline() = true
}

/** The tokens ActivateSubmitListener saves: access token a1, refresh token r1. */
fun saveTokens() = AccountManager.saveTokens(JSONObject().put("access_token", "a1").put("refresh_token", "r1"))

/**
 * Every person gets an id and the name Person plus that id. Extra fields are put afterwards, so a
 * repeated key overwrites those two.
 */
fun person(id: String, vararg fields: Pair<String, Any>): JSONObject =
    JSONObject().put("id", id).put("name", "Person $id").apply { fields.forEach { put(it.first, it.second) } }

/**
 * Every family gets the fixed phone number 09120000000, which the profile tests check against.
 */
fun family(people: List<JSONObject>, vararg permissions: String): JSONObject = JSONObject()
    .put("phone_number", "09120000000").put("people", JSONArray(people)).put("permissions", JSONArray(permissions.toList()))

/** A registered user whose family holds [people], the first being the primary person; a medic when [medic]. */
fun signIn(people: List<JSONObject>, vararg permissions: String, medic: Boolean = false) {
    // Register state 2, the same value LoginUpkeepTest's setup uses. It is set before the user is
    // saved.
    AccountManager.setRegisterState(2)
    // is_medic is added to the family object after it is built, and JsonModel then turns it into a
    // Family.
    AccountManager.saveUser(JsonModel.fromJson(family(people, *permissions).put("is_medic", medic), Family::class.java))
}

/** The text of the latest toast: ToastUtils shows it in a custom view. */
fun toastText(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

/** Picks row [index] of the select dialog on screen. */
fun pick(index: Int) =
    ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.mainLayout).getChildAt(index).performClick()

/**
 * Resolves a string resource through the test application.
 */
fun text(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

/** The home page's map and me tours taken already, so that they do not cover it. */
fun noTours() = mainPreferences().edit().putBoolean("tour_map", true).putBoolean("tour_me", true).apply()

/** Starts [page] as its callers do: the person, if any, as JSON under "person". */
fun <T : Activity> launch(page: Class<T>, person: JSONObject? = null, vararg extras: Pair<String, Any>): T {
    // Extras go through bundleOf. The person is added afterwards as a JSON string, so it wins over
    // an extra with the same key.
    val intent = Intent(RuntimeEnvironment.getApplication(), page).putExtras(bundleOf(*extras))
    person?.let { intent.putExtra("person", it.toString()) }
    // setup drives the page through create, start, resume and visible, so it is ready for clicks.
    return Robolectric.buildActivity(page, intent).setup().get()
}

/**
 * Replaces the field's whole text at once.
 */
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Toolbar action [index]. */
fun Activity.action(index: Int) = findViewById<LinearLayout>(R.id.actionBarLeftBox).getChildAt(index).performClick()

/** The intent this activity started last, checked to open [page] (for [personId]'s person when given). */
fun Activity.started(page: Class<*>, personId: String? = null): Intent = shadowOf(this).nextStartedActivity.also {
    // Takes the next started intent off the shadow's queue, so each call checks the following
    // start.
    assertEquals(page.name, it.component?.className)
    // The person extra is parsed as JSON, and only its id is compared.
    if (personId != null) assertEquals(personId, JSONObject(it.getStringExtra("person")!!).getString("id"))
}

/** Clicks [button], checks that it asks QRScanPage for a code, and hands [code] back. */
fun scan(page: Activity, button: Int, code: String) {
    page.click(button)
    // The scan must have been started for a result. receiveResult delivers the code to the page
    // under that same request.
    val scan = shadowOf(page).nextStartedActivityForResult
    assertEquals(QRScanPage::class.java.name, scan.intent.component?.className)
    shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("code", code))
}

/** Fills the patient form of the medical pages; the risk group is a row of its select dialog. */
fun Activity.fillPatient(name: String, riskGroup: Int?, nationalId: String, phone: String) {
    type(R.id.nameEditText, name)
    riskGroup?.let {
        // The button opens the select dialog and pick taps row it. A null leaves the group unset.
        click(R.id.riskGroupButton)
        pick(it)
    }
    type(R.id.nationalIdEditText, nationalId)
    type(R.id.phoneNumberEditText, phone)
}

/** The config's health questions: fever and cough, each answered No or Yes. */
fun healthQuestions(version: Int) = putString2("config_data", """{"health_questions":{"version":$version,"questions":[
    {"tag":"fever","title":"Fever","items":["No","Yes"]},{"tag":"cough","title":"Cough","items":["No","Yes"]}]}}""")

/** The stored events; the repository keeps them in a cache that outlives a test, so tests empty it first. */
fun storedEvents(): JSONArray = EventRepository.instance.getEvents()

/**
 * Removing through storedEvents empties the store because it hands back the repository's own
 * array, which storeEvent's put also relies on.
 */
fun clearEvents() {
    while (storedEvents().length() > 0) storedEvents().remove(0)
}

/**
 * Filters on the numeric type field and keeps the stored order.
 */
fun events(type: Int) = (0 until storedEvents().length()).map { storedEvents().getJSONObject(it) }.filter { it.getInt("type") == type }

fun storeEvent(person: String, type: Int, time: String, data: JSONObject = JSONObject()) {
    // status false marks the event unsent, like the fresh events that the sync sends.
    storedEvents().put(JSONObject().put("person", person).put("type", type).put("create_time", time).put("data", data).put("status", false))
}

/**
 * Changes only the GPS provider on the shadow location manager. The network provider is left as it
 * is.
 */
fun gps(on: Boolean) = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    .setProviderEnabled(LocationManager.GPS_PROVIDER, on)

/**
 * A well-formed address, which getRemoteDevice needs.
 */
const val DEVICE = "00:11:22:33:44:55"

/** A classic discovery's broadcasts: the device found, then its end. */
fun discoveryFinds(address: String?) {
    val app = RuntimeEnvironment.getApplication()
    val adapter = BluetoothAdapter.getDefaultAdapter()
    // A null address sends only the finish, a discovery that found nothing.
    address?.let { app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(it))) }
    // Stops the discovery before announcing its end, then idles so the receivers run.
    adapter.cancelDiscovery()
    app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
    idle()
}
