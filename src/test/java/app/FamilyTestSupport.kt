package app

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.model.Family
import app.network.JsonModel
import ir.prividex.android.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** Serves [responses] in turn (the last one repeats) to requests whose path starts with [path]; others get 404. */
fun MockWebServer.answer(path: String, vararg responses: MockResponse) {
    val queue = ArrayDeque(responses.toList())
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse = synchronized(queue) {
            if (!request.path.startsWith(path)) MockResponse().setResponseCode(404)
            else if (queue.size > 1) queue.removeFirst() else queue.first()
        }
    }
}

fun json(body: Any) = MockResponse().setBody(body.toString())

/** The next request to [path], passing over the app's own calls at start (config, profile). */
fun MockWebServer.requestTo(path: String): RecordedRequest {
    while (true) {
        val request = takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("no request to $path")
        if (request.path.startsWith(path)) return request
    }
}

fun MockWebServer.noRequestTo(path: String) {
    while (true) {
        val request = takeRequest(300, TimeUnit.MILLISECONDS) ?: return
        assertNull("unexpected request", request.path.takeIf { it.startsWith(path) })
    }
}

fun person(id: String, vararg fields: Pair<String, Any>): JSONObject =
    JSONObject().put("id", id).put("name", "Person $id").apply { fields.forEach { put(it.first, it.second) } }

fun family(people: List<JSONObject>, vararg permissions: String): JSONObject = JSONObject()
    .put("phone_number", "09120000000").put("people", JSONArray(people)).put("permissions", JSONArray(permissions.toList()))

/** A registered user whose family holds [people], the first being the primary person. */
fun signIn(people: List<JSONObject>, vararg permissions: String) {
    AccountManager.setRegisterState(2)
    AccountManager.saveUser(JsonModel.fromJson(family(people, *permissions), Family::class.java))
}

/** The text of the latest toast (ToastUtils shows it in a custom view). */
fun toastText(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

/** Clicks row [index] of the select dialog on screen. */
fun pickInDialog(index: Int) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    dialog.findViewById<LinearLayout>(R.id.mainLayout).getChildAt(index).performClick()
}

fun text(id: Int): String = RuntimeEnvironment.getApplication().getString(id)
