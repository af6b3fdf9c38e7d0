package app

import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.model.Family
import app.network.JsonModel
import app.util2.ToastUtils
import ir.prividex.android.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Helpers of the medical and QR tests. */
object MedQr {
    /** Answers each path (with its query) from [routes]; anything else (the app's own start-up calls) gets 404. */
    fun serve(server: MockWebServer, vararg routes: Pair<String, MockResponse>) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                routes.firstOrNull { it.first == request.path }?.second ?: MockResponse().setResponseCode(404)
        }
    }

    fun json(body: String): MockResponse = MockResponse().setBody(body)

    /** The next request to [path], skipping the others. */
    fun take(server: MockWebServer, path: String): RecordedRequest {
        while (true) {
            val request = server.takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("no request to $path")
            if (request.path == path) return request
        }
    }

    /** The paths of the requests sent so far. */
    fun sent(server: MockWebServer): List<String> {
        ShadowLooper.idleMainLooper()
        Thread.sleep(200)
        return generateSequence { server.takeRequest(100, TimeUnit.MILLISECONDS) }.map { it.path }.toList()
    }

    fun toast(): String? = (ToastUtils.currentToast?.view as? TextView)?.text?.toString()

    /** Picks row [index] of the select dialog on screen. */
    fun pick(index: Int) {
        ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.mainLayout).getChildAt(index).performClick()
    }

    fun saveUser(json: String) = AccountManager.saveUser(JsonModel.fromJson(JSONObject(json), Family::class.java))
}
