/*
 * Mutable colour set held as packed colour ints; every default has full alpha.
 */
package app.qr.settings.colors

class Palette(
        var inverted: Boolean = false,
        var foreground: Int = 0xffffbbaa.toInt(),
        var background: Int = 0xffffffff.toInt(),
        var border: Int = 0xffe57373.toInt()
)
