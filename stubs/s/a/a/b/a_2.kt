// Stands in for the camera barcode scanner view (a device): it is handed frames, decodes them with ZXing and passes the result to its handler.
package s.a.a.b

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.FrameLayout
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.MultiFormatWriter
import com.google.zxing.BarcodeFormat
import com.google.zxing.NotFoundException
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer

class a_2(context: Context) : FrameLayout(context) {

    /** The result handler. */
    interface b {
        fun g(result: Result?)
    }

    /** The camera preview: frames are decoded only while it shows. */
    inner class Preview {
        var showing = true

        fun e() {
            showing = true
        }
    }

    var z: b? = null
    var f: Preview? = null

    fun setResultHandler(handler: b?) {
        z = handler
    }

    /** Starts the camera. */
    fun a() {
        f = Preview()
    }

    /** Stops the camera. */
    fun b() {
        f = null
    }

    /** A camera frame: decoded while the preview shows; a found code stops the preview and goes to the handler. */
    fun decode(frame: Bitmap) {
        val preview = f ?: return
        if (!preview.showing) return
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val result = try {
            MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels))))
        } catch (e: NotFoundException) {
            return
        }
        val handler = z
        z = null
        preview.showing = false
        handler?.g(result)
    }

    /** A code held up to the camera: the text printed as a QR code, seen as one frame. */
    fun decode(text: String) {
        val matrix = MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val pixels = IntArray(matrix.width * matrix.height) { if (matrix.get(it % matrix.width, it / matrix.width)) Color.BLACK else Color.WHITE }
        decode(Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888))
    }
}
