/*
 * Checks the page that shows the person's generated code. It posts for a code and draws it as an
 * image in one of two tab forms. It saves the chosen tab and counts down the code's ttl, closing
 * when it runs out. A failed request or a missing person extra also closes the page.
 */
package ir.prividex.android.controller.person

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import app.*
import app.util2.getInt
import com.google.android.material.tabs.TabLayout
import ir.prividex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class PersonQRPageTest : ServerTest() {
    /** The page as the home tab's QR button opens it, answered with a code valid for [ttl] seconds. */
    private fun open(ttl: Int): PersonQRPage {
        server.answerPaths("/api/v1/user/generate_qr_code" to json("""{"code": "48151623", "ttl": $ttl}"""))
        // The person goes in as a JSON string extra.
        return launch(PersonQRPage::class.java, null, "person" to """{"id": "p1"}""")
    }

    /**
     * Null until the code has been drawn.
     */
    private fun image(page: PersonQRPage) = (page.findViewById<ImageView>(R.id.qrCodeImageView).drawable as BitmapDrawable?)?.bitmap

    @Test
    fun showsTheCodeAsQrOrBarcodeWithItsCountdown() {
        val page = open(60)
        assertEquals("POST", server.takeRequestTo("/api/v1/user/generate_qr_code").method)
        awaitMain { image(page) != null }
        val tabs = page.findViewById<TabLayout>(R.id.tabLayout)
        // With nothing saved, tab 1 is selected, matching the default of 1 in the getInt below.
        assertEquals(1, tabs.selectedTabPosition)
        assertEquals(800, image(page)!!.height)

        tabs.getTabAt(0)!!.view.performClick()
        // The two tabs draw images of different heights, 800 and 200 pixels.
        assertEquals(200, image(page)!!.height)
        // The chosen tab is saved under qr_page_selected_tab.
        assertEquals(0, getInt("qr_page_selected_tab", 1))

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // Half a second into a 60 second ttl, the countdown reads 01:00 or 00:59 depending on
        // where the second boundary falls.
        assertTrue(page.findViewById<TextView>(R.id.activateCodeTTLTextView).text.toString() in setOf("00:59", "01:00"))
        assertFalse(page.isFinishing)
    }

    @Test
    fun closesAtExpiryOnFailureAndWithoutAPerson() {
        val page = open(0)
        awaitMain { image(page) != null }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        // With a ttl of 0 the first tick closes the page.
        assertTrue(page.isFinishing)

        server.answerPaths("/api/v1/user/generate_qr_code" to json("", 500))
        // A 500 answer closes the page once the request fails.
        val failed = launch(PersonQRPage::class.java, null, "person" to "{}")
        awaitMain { failed.isFinishing }
        // With no person extra the page finishes during setup.
        assertTrue(Robolectric.buildActivity(PersonQRPage::class.java).setup().get().isFinishing)
    }
}
