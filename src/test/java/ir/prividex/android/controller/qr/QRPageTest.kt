/*
 * Opens QRPage with a person extra and expects it to request a code from the server and draw it. A
 * ttl of 0 must close the page within 500 ms of looper time, and a page started with no intent
 * must finish at once.
 */
package ir.prividex.android.controller.qr

import android.content.Intent
import android.widget.ImageView
import app.*
import ir.prividex.android.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class QRPageTest : ServerTest() {
    @Test
    fun showsTheCodeUntilItExpires() {
        server.answerPaths("/api/v1/user/generate_qr_code" to json("""{"code": "48151623", "ttl": 0}"""))
        val page = Robolectric.buildActivity(QRPage::class.java, Intent().putExtra("person", "{}")).setup().get()
        server.takeRequestTo("/api/v1/user/generate_qr_code")
        awaitMain { page.findViewById<ImageView>(R.id.qrCodeImageView).drawable != null }
        // With ttl 0 the code is already due to expire, so half a second of main looper time must
        // be enough for the page to close.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertTrue(page.isFinishing)
        assertTrue(Robolectric.buildActivity(QRPage::class.java).setup().get().isFinishing)
    }
}
