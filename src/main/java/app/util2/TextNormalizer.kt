/*
 * Maps every Unicode decimal digit to its ASCII form, one character in and one character out.
 */
package app.util2

/**
 * Turns digits typed in other scripts (Persian, Arabic-Indic, ...) into ASCII digits; other
 * characters stay as they are.
 */
object TextNormalizer {
    val instance get() = this

    fun normalize(text: String): String {
        val out = StringBuilder(text.length)
        for (c in text) {
            // For example, a Persian five gives digit 5, and '0' + 5 is '5'.
            out.append(if (Character.isDigit(c)) '0' + Character.digit(c, 10) else c)
        }
        return out.toString()
    }

    fun normalized(text: String) = normalize(text)
}
