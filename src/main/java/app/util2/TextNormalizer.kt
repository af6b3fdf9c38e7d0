package app.util2

/**
 * Turns Persian and Arabic-Indic digits into Latin ones, so typed numbers are checked and sent as
 * ASCII digits; other characters stay as they are.
 */
object TextNormalizer {
    val instance get() = this

    fun normalize(text: String): String = text.map {
        when (it) {
            in '\u06F0'..'\u06F9' -> '0' + (it - '\u06F0')
            in '\u0660'..'\u0669' -> '0' + (it - '\u0660')
            else -> it
        }
    }.joinToString("")
}
