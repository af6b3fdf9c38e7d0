// Stands in for the QR renderer library's render call (another version of it, returning a result): see o.d.b.a.a_2.
package p.d.b.a

import android.graphics.Bitmap
import app.qr.settings.QrOptions

object a_2 {
    fun a(options: QrOptions): b = b(o.d.b.a.a_2.c(options, null))
}

/** The render result: the drawn bitmap. */
class b(val a: Bitmap?)
