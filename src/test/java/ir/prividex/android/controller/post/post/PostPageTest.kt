/*
 * Opens PostPage with a post in its news extra and checks what it renders. That covers the title,
 * a date in the solar Hijri calendar and the content loaded into the WebView without its inline
 * font family. It also covers the image fetched from the mock server and the source link. A second
 * test checks that an empty source is hidden and that a missing extra closes the page.
 */
package ir.prividex.android.controller.post.post

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.ServerTest
import app.answerPaths
import app.launch
import app.takeRequestTo
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PostPageTest : ServerTest() {
    init {
        server.answerPaths()
    }

    private fun open(post: JSONObject) = launch(PostPage::class.java, null, "news" to post.toString())

    @Test
    fun showsThePostOfItsExtra() {
        // The image URL points at the mock server, so its download can be seen as a request.
        val page = open(JSONObject().put("title", "Masks").put("image", server.url("/img/1.png").toString())
            .put("source", "https://example.org/masks").put("create_time", "2020-03-20T10:00:00")
            .put("content", "<p style=\"font-family: Roboto;\">Wear one</p>"))

        assertEquals("Masks", page.findViewById<TextView>(R.id.titleTextView).text.toString())
        // 20 March 2020 is the first day of 1399
        val time = page.findViewById<TextView>(R.id.timeTextView).text.toString()
        // Only the day and the year are checked, which leaves the month name's spelling out of the
        // test.
        assertTrue(time, time.startsWith("1 ") && time.endsWith(" 1399"))
        val html = shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        assertTrue(html.contains("Wear one"))
        // The inline font-family style is removed from the content before it is loaded.
        assertFalse(html.contains("Roboto"))
        assertEquals("GET", server.takeRequestTo("/img/1.png").method)

        page.findViewById<View>(R.id.sourceTextView).performClick()
        assertEquals("https://example.org/masks", shadowOf(page).nextStartedActivity.dataString)
    }

    @Test
    fun emptySourceIsHiddenAndNoExtraClosesThePage() {
        // A post with no source key at all counts as having an empty source.
        val page = open(JSONObject().put("title", "Masks"))
        assertEquals(View.GONE, page.findViewById<View>(R.id.sourceTextView).visibility)

        // Built without an intent extra, the page finishes during setup.
        assertTrue(Robolectric.buildActivity(PostPage::class.java).setup().get().isFinishing)
    }
}
