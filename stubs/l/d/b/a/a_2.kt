// Stands in for the QR renderer library's render call (another version of it): see o.d.b.a.a_2.
package l.d.b.a

import android.graphics.Bitmap
import app.qr.settings.QrOptions

object a_2 {
    fun a(options: QrOptions, unused: Any?): Bitmap? = o.d.b.a.a_2.c(options, unused)
}
