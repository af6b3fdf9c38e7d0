/*
 * Checks the upkeep of a signed-in session against a scripted server. A 401 with the current token
 * brings a token refresh, a revoke of the old token and one retry with the new one. A 401 beyond
 * what the retries allow reaches HttpClient's failure callback without another refresh. The
 * profile is fetched only when the stored update time is over two hours old. The push token is
 * posted once for each new value.
 */
package app.account.api

import app.Host
import app.Routes
import app.ServerTest
import app.awaitMain
import app.json
import app.network.HttpClient
import app.saveTokens
import app.util2.getString2
import app.util2.putLong
import app.util2.putString2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class LoginUpkeepTest : ServerTest() {
    /** A signed-in user: what ActivateSubmitListener leaves. */
    @Before
    fun signIn() {
        // retryCount 0, so the request counts asserted below come only from the token handling.
        HttpClient.retryCount = 0
        saveTokens()
        AccountManager.setRegisterState(2)
    }

    @Test
    fun unauthorizedWithCurrentTokenRefreshesRevokesAndRetries() {
        // Only /x carrying the refreshed token a2 succeeds. /x with a1 and every other path answer
        // 401.
        val routes = Routes(server) {
            when {
                it.path.endsWith("/user/token/refresh") -> json("{\"access_token\":\"a2\",\"refresh_token\":\"r2\"}")
                it.path.endsWith("/user/token/revoke") -> json("{}")
                it.path.endsWith("/x") && it.getHeader("Access-Token") == "a2" -> json("{\"ok\":true}")
                else -> json("{}", 401)
            }
        }
        val host = Host()
        // The test never sets Access-Token. The client adds it itself, as the tries below show.
        HttpClient.instance.getAsync(server.url("/x").toString(), host)

        awaitMain { host.response != null }
        assertEquals(200, host.response!!.statusCode)
        // The refresh body carries the old pair, a1 and r1.
        val refresh = JSONObject(routes.to("/user/token/refresh").single().body.readUtf8())
        assertEquals("a1", refresh.getString("access_token"))
        assertEquals("r1", refresh.getString("refresh_token"))
        // The old token is revoked with DELETE, sent with that same old token.
        val revoke = routes.to("/user/token/revoke").single()
        assertEquals("DELETE", revoke.method)
        assertEquals("a1", revoke.getHeader("Access-Token"))
        // Exactly two tries: a1 got 401 and the retry with a2 got 200. headers.values also shows
        // that each carried one Access-Token.
        val tries = routes.to("/x")
        assertEquals(listOf("a1"), tries[0].headers.values("Access-Token"))
        assertEquals(listOf("a2"), tries[1].headers.values("Access-Token"))
        assertEquals("a2", AccountManager.getAccessToken())
        // AccountManager's stored token and HttpClient's in-memory one both hold a2.
        assertEquals("a2", HttpClient.token!!.value)
    }

    @Test
    fun moreUnauthorizedThanTheRetriesAllowGoesToTheFailCallback() {
        // Every path answers 401, the refresh included.
        val routes = Routes(server) { json("{}", 401) }
        val failed = Host()
        // failureCallback receives the responses that the token handling gives up on.
        HttpClient.failureCallback = failed

        val first = Host()
        HttpClient.instance.getAsync(server.url("/x").toString(), first)
        awaitMain { first.response != null }
        // The first request's 401 brings one refresh, which fails too. The caller still gets a
        // response, the failure callback stays untouched, and no revoke follows since no new token
        // came.
        assertNull(failed.response)
        assertEquals(1, routes.to("/user/token/refresh").size)
        assertTrue(routes.to("/user/token/revoke").isEmpty())

        val second = Host()
        HttpClient.instance.getAsync(server.url("/x").toString(), second)
        awaitMain { second.response != null }
        // The second request's 401 goes straight to the failure callback. There is no second
        // refresh and the token stays a1.
        assertEquals(401, failed.response!!.statusCode)
        assertEquals(1, routes.to("/user/token/refresh").size)
        assertEquals("a1", AccountManager.getAccessToken())
    }

    @Test
    fun staleUserIsRefreshedAfterTwoHoursOnly() {
        // Only /user/profile answers, with a phone number that the test reads back.
        val routes = Routes(server) { if (it.path.endsWith("/user/profile")) json("{\"phone_number\":\"09120000000\"}") else json("{}", 404) }
        val host = Host()
        // One minute short of two hours ago, so the user is not stale yet.
        putLong("user_last_update_time", System.currentTimeMillis() - 2 * 60 * 60 * 1000L + 60_000)
        AccountManager.refreshUserIfStale(false, host)
        // Sleeps instead of using awaitMain because no response is expected. 300 ms is the window
        // in which a request would have shown.
        Thread.sleep(300)
        assertTrue(routes.to("/user/profile").isEmpty())

        // One minute past two hours, so the user is stale and a profile fetch must follow.
        putLong("user_last_update_time", System.currentTimeMillis() - 2 * 60 * 60 * 1000L - 60_000)
        AccountManager.refreshUserIfStale(false, host)
        awaitMain { host.response != null }
        // Fetched once with the current access token, and its phone number lands in currentUser.
        assertEquals("a1", routes.to("/user/profile").single().getHeader("Access-Token"))
        assertEquals("09120000000", AccountManager.currentUser.phoneNumber)
    }

    @Test
    fun pushTokenIsPostedOncePerChange() {
        val routes = Routes(server) { json("{}") }
        // The device id and local token as the app stores them. server_firebase_token records what
        // the server last accepted.
        putString2("local_device_id", "dev-1")
        putString2("local_firebase_token", "fcm-1")
        AccountManager.syncDeviceInfo()
        // Waits until the first post is answered and its token stored.
        awaitMain { getString2("server_firebase_token") == "fcm-1" }
        // Same token again, so no post is expected, which the final list proves.
        AccountManager.syncDeviceInfo()

        // A new local token makes the next sync post again.
        putString2("local_firebase_token", "fcm-2")
        AccountManager.syncDeviceInfo()
        awaitMain { getString2("server_firebase_token") == "fcm-2" }
        val posts = routes.to("/user/push_token").map { JSONObject(it.body.readUtf8()).getString("firebase_token") }
        // Exactly fcm-1 then fcm-2, so the unchanged second sync sent nothing.
        assertEquals(listOf("fcm-1", "fcm-2"), posts)
    }
}
