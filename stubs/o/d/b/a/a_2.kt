// Stands in for the QR renderer library's render call: ZXing encodes, this draws the modules with QrOptions' colours.
package o.d.b.a

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import app.qr.settings.QrOptions
import com.google.zxing.qrcode.encoder.Encoder
import kotlin.math.abs

object a_2 {

    /** Draws options.title as a QR code of options.size pixels; data dots are scaled by options.ratio. */
    fun c(options: QrOptions, unused: Any?): Bitmap {
        val matrix = Encoder.encode(options.title, options.errorLevel).matrix
        val n = matrix.width
        val palette = options.palette
        val dark = if (palette.inverted) palette.background else palette.foreground
        val light = if (palette.inverted) palette.foreground else palette.background
        val size = options.size
        val cell = (size - 2f * options.border) / n
        val pixels = IntArray(size * size)
        for (y in 0 until size) for (x in 0 until size) {
            val fx = (x - options.border) / cell
            val fy = (y - options.border) / cell
            pixels[y * size + x] = if (fx < 0 || fy < 0 || fx >= n || fy >= n) palette.border else {
                val mx = fx.toInt()
                val my = fy.toInt()
                val finder = (mx < 7 || mx >= n - 7) && my < 7 || mx < 7 && my >= n - 7
                val inDot = abs(fx - mx - 0.5f) * 2 <= options.ratio && abs(fy - my - 0.5f) * 2 <= options.ratio
                if (matrix.get(mx, my).toInt() == 1 && (finder || inDot)) dark else light
            }
        }
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size)
        options.logo?.a?.let {
            val side = (size - 2 * options.border) / 5
            Canvas(bitmap).drawBitmap(it, null, Rect((size - side) / 2, (size - side) / 2, (size + side) / 2, (size + side) / 2), null)
        }
        return bitmap
    }
}
