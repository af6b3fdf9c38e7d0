/*
 * Drives the person QR scan page under Robolectric against the mock server that ServerTest
 * provides. One test grants the camera and feeds a code through the scanner view. It then follows
 * the started HealthStatePage to check that it shows the server's message and colour. The other
 * test opens the page without the camera, signed in as a checker, and follows the permission
 * toast, the camera request and the button that leads to PersonCheckPage.
 */
package ir.prividex.android.controller.person

import android.Manifest
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.*
import ir.prividex.android.R
import ir.prividex.android.controller.family.person.HealthStatePage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import s.a.a.b.a_2
import java.util.concurrent.TimeUnit

class PersonQRScanPageTest : ServerTest() {
    private fun open() = launch(PersonQRScanPage::class.java, null, "person" to """{"id": "p1"}""")

    @Test
    fun scannedCodeOpensTheHealthState() {
        // The camera is granted before launch so the page goes straight to scanning; the second
        // test leaves it ungranted to see the toast and the request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        server.answerPaths("/api/v1/user/health_state_by_qr_code?code=48151623" to json("""{"color": -16744448, "message": "Ali: Healthy"}"""))
        val page = open()
        (page.findViewById<FrameLayout>(R.id.barcodeScannerFrameLayout).getChildAt(0) as a_2).decode("48151623")
        server.takeRequestTo("/api/v1/user/health_state_by_qr_code?code=48151623")
        // The health state page is started only after the server's answer is handled, so the test
        // waits for it on the main looper.
        awaitMain { shadowOf(page).peekNextStartedActivity() != null }

        val state = Robolectric.buildActivity(HealthStatePage::class.java, page.started(HealthStatePage::class.java)).setup().get()
        val message = state.findViewById<TextView>(R.id.healthStateMessageTextView)
        assertEquals("Ali: Healthy", message.text.toString())
        // The colour integer from the response must reach the message's text colour unchanged.
        assertEquals(-16744448, message.currentTextColor)
    }

    @Test
    fun checkersMayCheckByNationalIdAndTheCameraIsAskedFor() {
        signIn(listOf(), "national_id_barcode_check")
        val page = open()
        assertEquals(page.getString(R.string.camera_permission_need), toastText())
        // The camera request is checked only after the main looper has been advanced 2500 ms past
        // the toast, which leaves room for a delayed request.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS)
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).lastRequestedPermission.requestedPermissions[0])

        assertEquals(page.getString(R.string.scan_qr_code_hint_2), page.findViewById<TextView>(R.id.scanQrCodeHintTextView).text)
        page.findViewById<View>(R.id.openCheckCodeButton).performClick()
        // The check button must both start PersonCheckPage and close the scan page.
        page.started(PersonCheckPage::class.java)
        assertTrue(page.isFinishing)
    }
}
