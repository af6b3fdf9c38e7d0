package app.qr.settings

import app.qr.settings.colors.Palette
import o.e.e.d0.c.f

class QrOptions {
    var title = "Makes QR Codes Great Again."
    var ratio = 0.4f

    var palette = Palette()
    var errorLevel = f.M
}
