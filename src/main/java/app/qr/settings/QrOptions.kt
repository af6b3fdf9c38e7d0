/*
 * Mutable QR rendering settings with defaults: caption, ratio, palette, error correction level M,
 * size, border and an optional logo.
 */
package app.qr.settings

import app.qr.settings.colors.Palette
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

class QrOptions {
    var title = "Makes QR Codes Great Again."
    var ratio = 0.4f

    var palette = Palette()
    var errorLevel = ErrorCorrectionLevel.M

    var size = 800
    var border = 20
    var logo: p.d.b.a.c.c.a_2? = null
}
