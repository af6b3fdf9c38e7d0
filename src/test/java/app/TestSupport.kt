package app

import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper
import java.net.URL

/** Runs the main looper until [done] holds: AsyncTask work finishes on a background thread first. */
fun awaitMain(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(5)
    }
    ShadowLooper.idleMainLooper()
    assertTrue("timed out", done())
}

/** The MockWebServer that the app reaches through -Dprividex.server (the pom sets it for tests). */
fun startServer(): MockWebServer = MockWebServer().apply { start(URL(System.getProperty("prividex.server")).port) }
