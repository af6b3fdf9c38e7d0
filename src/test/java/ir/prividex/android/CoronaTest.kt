/*
 * Tests of the Corona application's start-up and foreground work against a mock server. Routes
 * answers every request by path, serving a config that disables the family feature and a profile
 * with one person, and keeps the requests for later checks. One test moves the process lifecycle
 * to the background and back to trigger the foreground fetches. The other feeds a push token
 * result to the token listener and checks that the token is saved and synced.
 */
package ir.prividex.android

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.*
import app.account.api.AccountManager
import app.model.AppConfig
import app.network.HttpClient
import app.network.JsonModel
import app.util2.getString2
import com.google.android.gms.tasks.Tasks
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.FieldNamingPolicy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class CoronaTest : ServerTest() {
    private val requests = Routes(server) {
        when (it.path) {
            "/data/config.json" -> json("{\"features\":{\"family\":{\"is_enable\":false,\"message\":\"Soon\"}}}")
            "/api/v1/user/profile" -> json("{\"phone_number\":\"09120000000\",\"people\":[{\"id\":\"p1\",\"name\":\"Sara\"}]}")
            else -> json("{}")
        }
    }.requests

    @Test
    fun startSetsUpClientAndEachForegroundFetchesConfigAndStaleUser() {
        // These hold before any test step, so the application's start must already have set the
        // token header key and the JSON naming.
        assertEquals("Access-Token", HttpClient.token?.key)
        assertEquals(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES, JsonModel.DEFAULT_POLICY)
        saveTokens()
        // Tokens and register state 2 are set first, and under this state the test expects the
        // profile to be fetched with token a1.
        AccountManager.setRegisterState(2)

        // The app comes to the foreground: an activity starts after the process was in the background.
        val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The stop event puts the process in the background, so starting an activity and then
        // ON_START counts as a return to the foreground.
        registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        Robolectric.buildActivity(Activity::class.java).setup()
        registry.handleLifecycleEvent(Lifecycle.Event.ON_START)

        // Both the config and the primary person arrive later, so the test waits for both.
        awaitMain { getString2("config_data").isNotEmpty() && AccountManager.getPrimaryPerson() != null }
        assertFalse(AppConfig.load().features.family.isEnable)
        assertEquals("Soon", AppConfig.load().features.family.message)
        assertEquals("Sara", AccountManager.getPrimaryPerson()?.name)
        assertTrue(requests.any { it.path == "/api/v1/user/profile" && it.getHeader("Access-Token") == "a1" })
    }

    @Test
    fun firebaseTokenIsKeptAndSyncedOnceRegistered() {
        AccountManager.setRegisterState(2)
        val result = object : InstanceIdResult {
            override fun getId() = "iid"
            override fun getToken() = "fcm-token"
        }

        // Tasks.forResult gives an already completed task, so the listener runs with the token at
        // once.
        Corona.TokenListener.onComplete(Tasks.forResult(result))

        awaitMain { getString2("server_firebase_token") == "fcm-token" }
        val sync = requests.first { it.path == "/api/v1/user/push_token" }
        assertEquals("fcm-token", JSONObject(sync.body.readUtf8()).getString("firebase_token"))
        // After the sync, the saved server device id equals the local device id.
        assertEquals(getString2("local_device_id"), getString2("server_device_id"))
    }
}
