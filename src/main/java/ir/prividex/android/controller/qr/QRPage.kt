/*
 * Shows a code fetched with the account token, drawn as a QR image or a CODE_128 barcode depending
 * on the selected tab. onCreate reads the person extra and then posts to the code URL. On success,
 * the returned code goes to setupQRTabs, and the ttl sets closeTime, which a QrCountdownTicker
 * reads through a lambda. Each tab change redraws the same code through initQRCode. A parse
 * failure or an unsuccessful response finishes the activity.
 */
package ir.prividex.android.controller.qr

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import app.account.api.AccountManager
import app.model.Person
import app.network.ApiHost
import app.network.ApiResponse
import app.network.HttpClient
import app.network.JsonModel
import app.person.QrCountdownTicker
import app.qr.settings.QrOptions
import app.qr.settings.colors.Palette
import app.ui.TabSelectListener
import app.ui.activity.FontScaleActivity
import app.util2.getInt
import com.google.android.material.tabs.TabLayout
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import ir.prividex.android.R
import ir.prividex.android.R.id as ViewIds
import org.json.JSONObject

class QRPage : FontScaleActivity() {
    /**
     * Expiry time in epoch milliseconds, still 0 until a successful response. The ticker reads it
     * through a lambda, so it always sees the current value.
     */
    var closeTime = 0L
    var runnable: Runnable? = null
    val handler: Handler = Handler()
    private var person = Person()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr)
        // Missing extras throw on the !! and end up as false, and so does a failure inside
        // JsonModel.fromJson. A missing "person" key only reaches the inner fallback.
        val success = try {
            val personJson = intent.extras!!.getString("person")
            // A malformed person string falls back to an empty object
            person = JsonModel.fromJson(
                try {
                    JSONObject(personJson)
                } catch (e: Exception) {
                    JSONObject()
                }, Person::class.java
            )
            true
        } catch (e: Exception) {
            false
        }
        if (!success) {

            // The return after finish keeps the request from being posted.
            finish()
            return
        }
        HttpClient.instance.postAsyncWithToken(AccountManager.generateQrCodeUrl, JSONObject(), object : ApiHost {
            override fun getActivity(): Activity = this@QRPage

            override fun isOnline() = true

            override fun handleResponse(response: ApiResponse) {
                if (response.isSuccessful) {
                    setupQRTabs(response.jsonBody.getString("code"))
                    // ttl is in seconds, so a ttl of 120 gives a closeTime of now + 120000.
                    closeTime = System.currentTimeMillis() + response.jsonBody.getInt("ttl") * 1000
                    runnable = QrCountdownTicker(this@QRPage, handler) { closeTime }
                    // The first tick runs 500 ms after the code is shown.
                    handler.postDelayed(runnable!!, 500)
                } else
                    finish()
            }

            override fun isLoading(): Boolean {
                return true
            }
        })
    }

    private fun setupQRTabs(code: String) {
        setTitleRes(R.string.my_qr_code)
        // The listener is added before the saved tab is selected, so that selection triggers a
        // redraw.
        findCachedView<TabLayout>(ViewIds.tabLayout).addOnTabSelectedListener(TabSelectListener { initQRCode(code) })
        // The default of 1 is the QR tab. An index with no tab gives null, and select is skipped.
        findCachedView<TabLayout>(ViewIds.tabLayout).getTabAt(getInt("qr_page_selected_tab", 1))?.select()
        // Draws once directly, in case selecting the tab raised no selection event.
        initQRCode(code)
    }

    private fun initQRCode(code: String) {
        val tab = findCachedView<TabLayout>(ViewIds.tabLayout)
        // Tab 1 shows a QR code, the other tab a CODE_128 barcode
        if (tab.selectedTabPosition == 1) {
            val renderOption = QrOptions()
            renderOption.title = code
            val palette = Palette()
            palette.foreground = Color.BLACK
            palette.background = Color.WHITE
            palette.border = Color.WHITE
            palette.inverted = false
            renderOption.palette = palette
            renderOption.ratio = 0.8f
            try {
                // A null result leaves the current image unchanged.
                val bitmap = l.d.b.a.a_2.a(renderOption, null)
                if (bitmap != null) {
                    findCachedView<ImageView>(ViewIds.qrCodeImageView).setImageBitmap(bitmap)
                }
            } catch (e: Exception) {
                // Leave the image unchanged if rendering fails
            }
        } else {
            val barcodeWriter = MultiFormatWriter()
            try {
                // The matrix width and height are read back rather than assumed to be the
                // requested 200.
                val bitMatrix = barcodeWriter.encode(code, BarcodeFormat.CODE_128, 200, 200, null)
                val width = bitMatrix.width
                val height = bitMatrix.height
                val pixels = IntArray(width * height)
                for (y in 0 until height) {
                    // The pixels are stored row-major, so with y = 2 and width 200, the row starts
                    // at index 400.
                    val offset = y * width
                    for (x in 0 until width) {
                        pixels[offset + x] = if (bitMatrix.get(x, y)) Color.BLACK else Color.WHITE
                    }
                }
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                // The stride equals the width because the rows are packed with no padding.
                bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
                findCachedView<ImageView>(ViewIds.qrCodeImageView).setImageBitmap(bitmap)
            } catch (e: Exception) {
                // Leave the image unchanged if encoding fails
            }
        }
    }

    var viewCache: HashMap<Int, View>? = null

    /**
     * Each id is looked up with findViewById only until a non-null view is cached. The cast is
     * unchecked, so T must match the real view type.
     */
    fun <T : View> findCachedView(id: Int): T {
        if (viewCache == null) viewCache = HashMap()
        if (viewCache!![id] == null) {
            viewCache!![id] = findViewById(id)
        }
        return viewCache!![id] as T
    }
}
