/*
 * Shared EditText helpers: a settable typeface, and setting text with the cursor placed after it.
 */
package app.ui

import android.graphics.Typeface
import android.widget.EditText

object EditTextUtils {

    var typeface: Typeface? = null

    fun setTextAtEnd(editText: EditText, text: String) {
        editText.setText(text)
        editText.setSelection(editText.text.length)
    }

}
