/*
 * Opens QRScanPage and checks that it asks for the camera at once. It then feeds a code through
 * the scanner view and expects the page to finish with RESULT_OK and the code in its code extra.
 */
package ir.prividex.android.controller.qr

import android.Manifest
import android.app.Activity
import android.widget.FrameLayout
import app.ServerTest
import ir.prividex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import s.a.a.b.a_2

class QRScanPageTest : ServerTest() {
    @Test
    fun asksForTheCameraAndReturnsTheScannedCode() {
        val page = Robolectric.buildActivity(QRScanPage::class.java).setup().get()
        // No permission is granted first, and the request is recorded right after setup, with no
        // looper time advanced.
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).lastRequestedPermission.requestedPermissions[0])

        (page.findViewById<FrameLayout>(R.id.barcodeScannerFrameLayout).getChildAt(0) as a_2).decode("0012345679")
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("0012345679", shadowOf(page).resultIntent.getStringExtra("code"))
    }
}
