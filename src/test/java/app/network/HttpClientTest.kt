/*
 * Tests of HttpClient against a mock server, with Host as the callback that receives each
 * ApiResponse. Each test queues a response and sends a request. It then takes that request from
 * the server to check its method, headers and body, and waits on the main looper for the callback.
 */
package app.network

import app.Host
import app.ServerTest
import app.awaitMain
import app.saveTokens
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class HttpClientTest : ServerTest() {
    @Test
    fun getAndPostCarryMethodTokenAndBody() {
        // saveTokens() stores the token that the client sends in the Access-Token header, a1 here.
        saveTokens()
        server.enqueue(MockResponse().setBody("{\"ok\":true}"))
        val post = Host()
        HttpClient.instance.postAsyncWithToken(server.url("/x").toString(), JSONObject().put("k", "v"), post)
        val request = server.takeRequest()
        awaitMain { post.response != null }
        assertEquals("POST", request.method)
        assertEquals("a1", request.getHeader("Access-Token"))
        assertEquals("{\"k\":\"v\"}", request.body.readUtf8())
        assertEquals(true, post.response?.jsonBody?.getBoolean("ok"))

        server.enqueue(MockResponse().setResponseCode(204))
        val got = Host()
        HttpClient.instance.getAsync(server.url("/y").toString(), got)
        val get = server.takeRequest()
        awaitMain { got.response != null }
        assertEquals("GET", get.method)
        assertEquals("a1", get.getHeader("Access-Token"))
        // A 204 with no body still counts as successful.
        assertEquals(true, got.response?.isSuccessful)
    }

    @Test
    fun unauthorizedBeforeAnyTokenIsSetReachesTheCallerAsIs() {
        // With no token at all, a 401 is passed to the host unchanged, with its status kept.
        HttpClient.token = null
        server.enqueue(MockResponse().setResponseCode(401).setBody("{}"))
        val host = Host()
        HttpClient.instance.getAsync(server.url("/y").toString(), host)
        awaitMain { host.response != null }
        assertEquals(401, host.response?.statusCode)
    }
}
