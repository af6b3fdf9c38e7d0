/*
 * Checks that the about page shows its cached HTML first and then the copy fetched from the
 * server. A latch holds back the server's answer so the test can observe both stages in order. The
 * route blocks each request until the latch opens. @After opens it as well, so a blocked server
 * thread cannot hold up shutdown.
 */
package ir.prividex.android.controller.about

import android.webkit.WebView
import android.widget.TextView
import app.*
import app.util2.getString2
import app.util2.putString2
import ir.prividex.android.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch

class AboutPageTest : ServerTest() {
    /**
     * Holds back the /data/about.html answer. With a count of one, a single countDown frees every
     * waiting request, and any later countDown does nothing.
     */
    private val cdnAnswers = CountDownLatch(1)

    init {
        Routes(server) {
            if (it.path == "/data/about.html") {
                cdnAnswers.await()
                json("<p>Fresh</p>")
            } else json("", 404)
        }
    }

    /** Runs before ServerTest shuts the server down. */
    @After
    fun answer() = cdnAnswers.countDown()

    @Test
    fun showsTheCachedPageThenTheOneFromTheCdn() {
        putString2("about_data", "<p style=\"font-family: Roboto;\">Cached</p>")

        val page = Robolectric.buildActivity(AboutPage::class.java).setup().get()
        val webView = page.findViewById<WebView>(R.id.webView)
        val cached = shadowOf(webView).lastLoadDataWithBaseURL.data
        assertTrue(cached.contains("Cached"))
        // The cached HTML must reach the web view without its inline font-family style.
        assertFalse(cached.contains("font-family"))

        // The CDN answers only now.
        cdnAnswers.countDown()
        // Waits until the fetched HTML has replaced the cached value in preferences. The assertion
        // after it then checks that the web view was loaded again with that HTML.
        awaitMain { getString2("about_data") == "<p>Fresh</p>" }
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("<p>Fresh</p>"))
        assertEquals("About us", page.findViewById<TextView>(R.id.actionBarTitleTextView).text.toString())
    }
}
