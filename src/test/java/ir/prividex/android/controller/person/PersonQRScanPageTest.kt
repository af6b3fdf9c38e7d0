package ir.prividex.android.controller.person

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.MedQr
import app.awaitMain
import app.startServer
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.HealthStatePage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import s.a.a.b.a_2
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PersonQRScanPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    private fun open() = Robolectric.buildActivity(PersonQRScanPage::class.java,
        Intent().putExtra("person", """{"id": "p1"}""")).setup().get()

    @Test
    fun scannedCodeOpensTheHealthState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        MedQr.serve(server, "/api/v1/user/health_state_by_qr_code?code=48151623" to
            MedQr.json("""{"color": -16744448, "message": "Ali: Healthy", "health_state": 0}"""))
        val page = open()
        (page.findViewById<FrameLayout>(R.id.barcodeScannerFrameLayout).getChildAt(0) as a_2).decode("48151623")
        MedQr.take(server, "/api/v1/user/health_state_by_qr_code?code=48151623")
        awaitMain { shadowOf(page).peekNextStartedActivity() != null }
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(HealthStatePage::class.java.name, intent.component?.className)

        val state = Robolectric.buildActivity(HealthStatePage::class.java, intent).setup().get()
        val message = state.findViewById<TextView>(R.id.healthStateMessageTextView)
        assertEquals("Ali: Healthy", message.text.toString())
        assertEquals(-16744448, message.currentTextColor)
    }

    @Test
    fun checkersMayCheckByNationalIdAndTheCameraIsAskedFor() {
        MedQr.saveUser("""{"permissions": ["national_id_barcode_check"]}""")
        val page = open()
        assertEquals(page.getString(R.string.camera_permission_need), MedQr.toast())
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).lastRequestedPermission.requestedPermissions[0])

        assertEquals(page.getString(R.string.scan_qr_code_hint_2), page.findViewById<TextView>(R.id.scanQrCodeHintTextView).text)
        page.findViewById<View>(R.id.openCheckCodeButton).performClick()
        assertEquals(PersonCheckPage::class.java.name, shadowOf(page).nextStartedActivity.component?.className)
        assertEquals(true, page.isFinishing)
    }
}
