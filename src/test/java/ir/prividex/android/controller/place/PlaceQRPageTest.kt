/*
 * Opens PlaceQRPage with a place given as JSON in its place extra, checks that a QR bitmap is
 * drawn, then follows the share button. It uses the plain Robolectric runner, with no mock server.
 */
package ir.prividex.android.controller.place

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.widget.ImageView
import app.launch
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlaceQRPageTest {
    @Test
    fun drawsThePlaceCodeAndSharesItAsAFile() {
        val place = JSONObject().put("id", 4).put("name", "bakery").put("qr_code", "PLACE-4-ab12")
        val page = launch(PlaceQRPage::class.java, null, "place" to place.toString())
        // The cast is nullable, so a missing drawable fails the assertion instead of throwing.
        assertNotNull((page.findViewById<ImageView>(R.id.qrCodeImageView).drawable as BitmapDrawable?)?.bitmap)

        page.findViewById<android.view.View>(R.id.shareButton).performClick()
        val chooser = shadowOf(page).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // The shared file is named after the place name, bakery, not its id 4 or its code, and is
        // served as a content URI under the cache/place path.
        assertEquals("content://ir.prividex.android.provider/cache/place/bakery.png",
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }
}
