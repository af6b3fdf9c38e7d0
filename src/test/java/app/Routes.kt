package app

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.Collections

/** A MockWebServer dispatcher that answers by [answer] and keeps every request (the app's own start-up calls too). */
class Routes(private val answer: (RecordedRequest) -> MockResponse) : Dispatcher() {
    val requests: MutableList<RecordedRequest> = Collections.synchronizedList(ArrayList())

    override fun dispatch(request: RecordedRequest): MockResponse {
        requests.add(request)
        return answer(request)
    }

    fun to(path: String) = synchronized(requests) { requests.filter { it.path.endsWith(path) } }
}

fun json(body: String, code: Int = 200): MockResponse = MockResponse().setResponseCode(code).setBody(body)
