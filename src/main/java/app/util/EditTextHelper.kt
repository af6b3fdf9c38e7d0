/*
 * Small helpers that read a form field's text, failing fast with the field's name when the view is
 * null.
 */
package app.util

import android.widget.EditText
import app.util2.TextNormalizer

/**
 * Reads the text of a form field; name is the field's name, reported when the view is missing.
 */
object EditTextHelper {
    /**
     * checkNotNull throws IllegalStateException with name as its message.
     */
    fun getText(editText: EditText?, name: String): String = checkNotNull(editText) { name }.text.toString()

    fun getTextLength(editText: EditText?, name: String): Int = getText(editText, name).length

    fun getNormalizedText(editText: EditText?, name: String, normalizer: TextNormalizer): String =
        normalizer.normalize(getText(editText, name))
}
