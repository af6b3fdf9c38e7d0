package app.network

import app.account.api.AccountManager
import app.awaitMain
import app.startServer
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HttpClientTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun getAndPostCarryMethodTokenAndBody() {
        AccountManager.saveTokens(JSONObject().put("access_token", "a1").put("refresh_token", "r1"))
        server.enqueue(MockResponse().setBody("{\"ok\":true}"))
        var answer: ApiResponse? = null
        HttpClient.instance.postAsyncWithToken(server.url("/x").toString(), JSONObject().put("k", "v"), host { answer = it })
        val request = server.takeRequest()
        awaitMain { answer != null }
        assertEquals("POST", request.method)
        assertEquals("a1", request.getHeader("Access-Token"))
        assertEquals("{\"k\":\"v\"}", request.body.readUtf8())
        assertEquals(true, answer?.jsonBody?.getBoolean("ok"))

        server.enqueue(MockResponse().setResponseCode(204))
        answer = null
        HttpClient.instance.getAsync(server.url("/y").toString(), host { answer = it })
        val get = server.takeRequest()
        awaitMain { answer != null }
        assertEquals("GET", get.method)
        assertEquals("a1", get.getHeader("Access-Token"))
        assertEquals(true, answer?.isSuccessful)
    }

    private fun host(onResponse: (ApiResponse) -> Unit) = object : ApiHost {
        override fun handleResponse(response: ApiResponse) = onResponse(response)
        override fun getActivity() = null
        override fun isOnline() = true
    }
}
