package app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.model.Family
import app.network.JsonModel
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.qr.QRScanPage
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Base of the medical and QR tests: the app's server and helpers. */
@RunWith(RobolectricTestRunner::class)
abstract class MedQrTest {
    val server = startServer()

    @After
    fun stopServer() = server.shutdown()

    /** Answers each path (with its query) from [routes]; anything else (the app's own start-up calls) gets 404. */
    fun serve(vararg routes: Pair<String, MockResponse>) {
        ToastUtils.currentToast = null // a toast left by an earlier test would pass for this one's
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                routes.firstOrNull { it.first == request.path }?.second ?: MockResponse().setResponseCode(404)
        }
    }

    fun json(body: String): MockResponse = MockResponse().setBody(body)

    /** The next request to [path], skipping the others. */
    fun take(path: String): RecordedRequest {
        while (true) {
            val request = server.takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("no request to $path")
            if (request.path == path) return request
        }
    }

    /** Whether any request to a path containing [part] was sent so far. */
    fun sent(part: String): Boolean {
        ShadowLooper.idleMainLooper()
        Thread.sleep(200)
        return generateSequence { server.takeRequest(100, TimeUnit.MILLISECONDS) }.any { it.path.contains(part) }
    }

    /** The intent [activity] started last, checked to open [page]. */
    fun started(activity: Activity, page: Class<*>): Intent =
        shadowOf(activity).nextStartedActivity.also { assertEquals(page.name, it.component?.className) }

    /** Clicks [button], checks that it asks QRScanPage for a code, and hands [code] back. */
    fun scan(page: Activity, button: Int, code: String) {
        page.findViewById<View>(button).performClick()
        val scan = shadowOf(page).nextStartedActivityForResult
        assertEquals(QRScanPage::class.java.name, scan.intent.component?.className)
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("code", code))
    }

    fun toast(): String? = (ToastUtils.currentToast?.view as? TextView)?.text?.toString()

    /** Picks row [index] of the select dialog on screen. */
    fun pick(index: Int) {
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.mainLayout).getChildAt(index).performClick()
    }

    fun saveUser(json: String) = AccountManager.saveUser(JsonModel.fromJson(JSONObject(json), Family::class.java))
}
