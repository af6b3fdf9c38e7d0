package app

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.TimeUnit

/** Answers the requests whose path starts with a key of [answers] with its JSON; the app's other calls
 * (the start-up config fetch and the like) get 404. */
fun MockWebServer.answerPaths(vararg answers: Pair<String, String>) {
    dispatcher = object : Dispatcher() {
        override fun dispatch(request: RecordedRequest): MockResponse =
            answers.firstOrNull { request.path.startsWith(it.first) }?.let { MockResponse().setBody(it.second) }
                ?: MockResponse().setResponseCode(404)
    }
}

/** The next request whose path starts with [path], skipping the others. */
fun MockWebServer.takeRequestTo(path: String): RecordedRequest {
    while (true) {
        val request = takeRequest(5, TimeUnit.SECONDS) ?: throw AssertionError("no request to $path")
        if (request.path.startsWith(path)) return request
    }
}
