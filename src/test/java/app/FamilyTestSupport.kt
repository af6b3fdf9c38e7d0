package app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.*
import androidx.core.os.bundleOf
import app.account.api.AccountManager
import app.model.Family
import app.network.JsonModel
import ir.prividex.android.R
import okhttp3.mockwebserver.MockWebServer
import org.json.*
import org.junit.Assert.*
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.concurrent.TimeUnit

fun MockWebServer.noRequestTo(path: String) {
    while (true) assertFalse((takeRequest(300, TimeUnit.MILLISECONDS) ?: return).path.startsWith(path))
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

/** ToastUtils shows its text in a custom view. */
fun toastText(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

fun pickInDialog(index: Int) =
    ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.mainLayout).getChildAt(index).performClick()

fun text(id: Int): String = RuntimeEnvironment.getApplication().getString(id)

/** Starts [page] as its callers do: the person, if any, as JSON under "person". */
fun <T : Activity> launch(page: Class<T>, person: JSONObject? = null, vararg extras: Pair<String, Any>): T {
    val intent = Intent(RuntimeEnvironment.getApplication(), page).putExtras(bundleOf(*extras))
    person?.let { intent.putExtra("person", it.toString()) }
    return Robolectric.buildActivity(page, intent).setup().get()
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun MockWebServer.bodyTo(path: String) = JSONObject(takeRequestTo(path).body.readUtf8())

/** The intent this activity started last, checked to open [page] (for [personId]'s person when given). */
fun Activity.started(page: Class<*>, personId: String? = null): Intent = shadowOf(this).nextStartedActivity.also {
    assertEquals(page.name, it.component?.className)
    if (personId != null) assertEquals(personId, JSONObject(it.getStringExtra("person")!!).getString("id"))
}

/** The config's health questions: fever and cough, each answered No or Yes. */
fun healthQuestions(version: Int) = app.util2.putString2("config_data", """{"health_questions":{"version":$version,"questions":[
    {"tag":"fever","title":"Fever","items":["No","Yes"]},{"tag":"cough","title":"Cough","items":["No","Yes"]}]}}""")
