package app.account.api

import android.app.Activity
import app.Routes
import app.awaitMain
import app.json
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.startServer
import app.util2.getString2
import app.util2.putLong
import app.util2.putString2
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginUpkeepTest {
    private val server = startServer()

    /** A signed-in user: what ActivateSubmitListener leaves. */
    @Before
    fun signIn() {
        HttpClient.retryCount = 0
        AccountManager.saveTokens(JSONObject().put("access_token", "a1").put("refresh_token", "r1"))
        AccountManager.setRegisterState(2)
    }

    @After
    fun tearDown() = server.shutdown()

    private class Host : ApiHost {
        var response: ApiResponse? = null
        override fun handleResponse(response: ApiResponse) { this.response = response }
        override fun getActivity(): Activity? = null
        override fun isOnline() = true
    }

    @Test
    fun unauthorizedWithCurrentTokenRefreshesRevokesAndRetries() {
        val routes = Routes {
            when {
                it.path.endsWith("/user/token/refresh") -> json("{\"access_token\":\"a2\",\"refresh_token\":\"r2\"}")
                it.path.endsWith("/user/token/revoke") -> json("{}")
                it.path.endsWith("/x") && it.getHeader("Access-Token") == "a2" -> json("{\"ok\":true}")
                else -> json("{}", 401)
            }
        }
        server.dispatcher = routes
        val host = Host()
        HttpClient.instance.getAsync(server.url("/x").toString(), host)

        awaitMain { host.response != null }
        assertEquals(200, host.response!!.statusCode)
        val refresh = JSONObject(routes.to("/user/token/refresh").single().body.readUtf8())
        assertEquals("a1", refresh.getString("access_token"))
        assertEquals("r1", refresh.getString("refresh_token"))
        val revoke = routes.to("/user/token/revoke").single()
        assertEquals("DELETE", revoke.method)
        assertEquals("a1", revoke.getHeader("Access-Token"))
        val tries = routes.to("/x")
        assertEquals(listOf("a1"), tries[0].headers.values("Access-Token"))
        assertEquals(listOf("a2"), tries[1].headers.values("Access-Token"))
        assertEquals("a2", AccountManager.getAccessToken())
        assertEquals("a2", HttpClient.token!!.value)
    }

    @Test
    fun moreUnauthorizedThanTheRetriesAllowGoesToTheFailCallback() {
        val routes = Routes { json("{}", 401) }
        server.dispatcher = routes
        val failed = Host()
        HttpClient.failureCallback = failed

        val first = Host()
        HttpClient.instance.getAsync(server.url("/x").toString(), first)
        awaitMain { first.response != null }
        assertNull(failed.response)
        assertEquals(1, routes.to("/user/token/refresh").size)
        assertTrue(routes.to("/user/token/revoke").isEmpty())

        val second = Host()
        HttpClient.instance.getAsync(server.url("/x").toString(), second)
        awaitMain { second.response != null }
        assertEquals(401, failed.response!!.statusCode)
        assertEquals(1, routes.to("/user/token/refresh").size)
        assertEquals("a1", AccountManager.getAccessToken())
    }

    @Test
    fun staleUserIsRefreshedAfterTwoHoursOnly() {
        val routes = Routes { if (it.path.endsWith("/user/profile")) json("{\"phone_number\":\"09120000000\"}") else json("{}", 404) }
        server.dispatcher = routes
        val host = Host()
        putLong("user_last_update_time", System.currentTimeMillis() - 2 * 60 * 60 * 1000L + 60_000)
        AccountManager.refreshUserIfStale(false, host)
        Thread.sleep(300)
        assertTrue(routes.to("/user/profile").isEmpty())

        putLong("user_last_update_time", System.currentTimeMillis() - 2 * 60 * 60 * 1000L - 60_000)
        AccountManager.refreshUserIfStale(false, host)
        awaitMain { host.response != null }
        assertEquals("a1", routes.to("/user/profile").single().getHeader("Access-Token"))
        assertEquals("09120000000", AccountManager.currentUser.phoneNumber)
    }

    @Test
    fun pushTokenIsPostedOncePerChange() {
        val routes = Routes { json("{}") }
        server.dispatcher = routes
        putString2("local_device_id", "dev-1")
        putString2("local_firebase_token", "fcm-1")
        AccountManager.syncDeviceInfo()
        awaitMain { getString2("server_firebase_token") == "fcm-1" }
        AccountManager.syncDeviceInfo()

        putString2("local_firebase_token", "fcm-2")
        AccountManager.syncDeviceInfo()
        awaitMain { getString2("server_firebase_token") == "fcm-2" }
        val posts = routes.to("/user/push_token").map { JSONObject(it.body.readUtf8()).getString("firebase_token") }
        assertEquals(listOf("fcm-1", "fcm-2"), posts)
    }
}
