package ir.prividex.android.controller.person

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import app.MedQr
import app.awaitMain
import app.startServer
import app.util2.getInt
import com.google.android.material.tabs.TabLayout
import ir.prividex.android.R
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PersonQRPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    private fun open(ttl: Int): PersonQRPage {
        MedQr.serve(server, "/api/v1/user/generate_qr_code" to MedQr.json("""{"code": "48151623", "ttl": $ttl}"""))
        val intent = Intent().putExtra("person", """{"id": "p1", "name": "Ali"}""")
        return Robolectric.buildActivity(PersonQRPage::class.java, intent).setup().get()
    }

    private fun image(page: PersonQRPage) = (page.findViewById<ImageView>(R.id.qrCodeImageView).drawable as BitmapDrawable?)?.bitmap

    @Test
    fun showsTheCodeAsQrOrBarcodeWithItsCountdown() {
        val page = open(60)
        assertEquals("POST", MedQr.take(server, "/api/v1/user/generate_qr_code").method)
        awaitMain { image(page) != null }
        val tabs = page.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(1, tabs.selectedTabPosition)
        assertEquals(800, image(page)!!.height)

        tabs.getTabAt(0)!!.view.performClick()
        assertEquals(200, image(page)!!.height)
        assertEquals(0, getInt("qr_page_selected_tab", 1))

        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertTrue(page.findViewById<TextView>(R.id.activateCodeTTLTextView).text.toString() in setOf("00:59", "01:00"))
        assertEquals(false, page.isFinishing)
    }

    @Test
    fun closesAtExpiryOnFailureAndWithoutAPerson() {
        val page = open(0)
        awaitMain { image(page) != null }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertTrue(page.isFinishing)

        MedQr.serve(server, "/api/v1/user/generate_qr_code" to MockResponse().setResponseCode(500))
        val failed = Robolectric.buildActivity(PersonQRPage::class.java, Intent().putExtra("person", "{}")).setup().get()
        awaitMain { failed.isFinishing }
        assertTrue(Robolectric.buildActivity(PersonQRPage::class.java).setup().get().isFinishing)
    }
}
