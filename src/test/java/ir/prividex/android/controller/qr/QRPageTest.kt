package ir.prividex.android.controller.qr

import android.content.Intent
import android.widget.ImageView
import app.MedQr
import app.awaitMain
import app.startServer
import ir.prividex.android.R
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class QRPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun showsTheCodeUntilItExpires() {
        MedQr.serve(server, "/api/v1/user/generate_qr_code" to MedQr.json("""{"code": "48151623", "ttl": 0}"""))
        val page = Robolectric.buildActivity(QRPage::class.java, Intent().putExtra("person", "{}")).setup().get()
        MedQr.take(server, "/api/v1/user/generate_qr_code")
        awaitMain { page.findViewById<ImageView>(R.id.qrCodeImageView).drawable != null }
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS)
        assertTrue(page.isFinishing)
        assertTrue(Robolectric.buildActivity(QRPage::class.java).setup().get().isFinishing)
    }
}
