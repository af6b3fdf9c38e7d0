package app

import android.app.Dialog
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.model.Family
import app.network.JsonModel
import ir.prividex.android.R
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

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
