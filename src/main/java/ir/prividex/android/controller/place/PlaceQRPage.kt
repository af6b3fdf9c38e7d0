/*
 * Builds a QR image for the place passed as JSON in the "place" extra, draws it with a mask image
 * into a bitmap of fixed size, shows it, and lets the user share that bitmap as a file. onCreate
 * fills place and bitmap, and shareQRCode later saves that bitmap under place.name and hands it to
 * a share chooser. If drawing fails, bitmap keeps what it already held, which on first use is the
 * blank bitmap made when the activity was constructed.
 */
package ir.prividex.android.controller.place

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.content.FileProvider
import app.network.JsonModel
import app.qr.settings.QrOptions
import app.qr.settings.colors.Palette
import app.ui.activity.FontScaleActivity
import app.util.ImageSaver
import app.util2.AppContextHolder
import ir.prividex.android.R
import ir.prividex.android.controller.listener.ShareClickListener
import ir.prividex.android.model.model.Place
import kotlinx.android.synthetic.main.activity_place_qr.*
import java.io.File
import org.json.JSONObject

class PlaceQRPage : FontScaleActivity() {

    private val topPadding = 88
    private val leftPadding = 131
    private val sizeW = 1181
    private val sizeH = 1226
    /**
     * 1181 - 2 × 131 = 919 pixels.
     */
    private val qrSize = sizeW - 2 * leftPadding


    var place: Place = Place()
    /**
     * Allocated once per activity at 1181 × 1226 and drawn into in onCreate; shareQRCode saves
     * whatever it holds at that moment.
     */
    var bitmap: Bitmap = Bitmap.createBitmap(sizeW, sizeH, Bitmap.Config.ARGB_8888)

    fun shareQRCode() {
        // When the returned path is null, nothing is shared.
        val path = ImageSaver.saveBitmap(this, "place", place.name, bitmap)
        if (path != null) {
            val file = File(path)

            val uri: Uri
            // Above API 21 a content URI from FileProvider is used, which needs a provider
            // declared with the authority packageName + ".provider"; older versions pass the plain
            // file URI instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                uri = FileProvider.getUriForFile(AppContextHolder.context!!, AppContextHolder.context!!.applicationContext.packageName + ".provider", file)
            } else {
                uri = Uri.fromFile(file)
            }

            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_STREAM, uri)
            // Lets the chosen app read the content URI without holding a storage permission of its
            // own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            startActivity(Intent.createChooser(intent, getString(R.string.share_using)), null)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_qr)

        try {
            val placeJson = intent.extras!!.getString("place")
            // Malformed JSON falls back to an empty object
            val json = try {
                JSONObject(placeJson)
            } catch (e: Exception) {
                JSONObject()
            }
            place = JsonModel.fromJson(json, Place::class.java)
        } catch (e: Exception) {
            // The page closes here without logging the exception.
            finish()
            return
        }

        setTitleRes(R.string.place_qr_code)

        val palette = Palette()

        palette.foreground = Color.BLACK
        palette.background = Color.WHITE
        // The border takes the background color, so the margin around the code is plain white.
        palette.border = palette.background
        palette.inverted = false

        val qrStyle = QrOptions()
        qrStyle.title = place.qrCode
        // The 131-pixel padding is also used as the QR border width, and the size is the full
        // 1181-pixel width.
        qrStyle.border = leftPadding
        qrStyle.palette = palette
        qrStyle.size = sizeW
        qrStyle.ratio = 0.8f


        // The launcher icon is decoded from resources and passed in, and the result becomes the
        // logo of the QR options.
        val logoStyle = p.d.b.a.c.c.a_2(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))

        // Recycle the bitmap of the previous logo before replacing it
        val oldLogo = qrStyle.logo
        // Only a bitmap that has not been recycled yet is recycled, and the reference is then
        // cleared so it cannot be drawn later.
        if (oldLogo != null) {
            val oldLogoBitmap = oldLogo.a
            if (oldLogoBitmap != null && !oldLogoBitmap.isRecycled) {
                oldLogoBitmap.recycle()
                oldLogo.a = null
            }
        }

        qrStyle.logo = logoStyle

        try {
            val qrBitmap: Bitmap? = p.d.b.a.a_2.a(qrStyle).a

            if (qrBitmap != null) {
                // Clears any earlier drawing so that no old pixels show around or through the new
                // image.
                bitmap.eraseColor(Color.TRANSPARENT)
                val canvas = Canvas(bitmap)
                // The target rectangle is 1181 × 1181, from y = 88 − 131 = −43 to 88 + 131 + 919 =
                // 1138. The square output keeps its shape, while the top 43 pixels of its border
                // fall outside the bitmap.
                canvas.drawBitmap(qrBitmap,
                    null,
                    Rect(0, topPadding - leftPadding, sizeW, topPadding + leftPadding + qrSize),
                    null)
                // The mask fills y = 88 + 919 = 1007 to 1226, covering the lower border of the QR
                // image from 1007 to 1138 and the strip below it.
                canvas.drawBitmap(
                    BitmapFactory.decodeResource(resources, R.drawable.image_mask_scan),
                    null,
                    Rect(0, topPadding + qrSize, sizeW, sizeH),
                    null)
                canvas.save()
                qrCodeImageView.setImageBitmap(bitmap)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        shareButton.setOnClickListener(ShareClickListener(this))
    }
}
