package app.ui

import android.graphics.Typeface
import android.widget.EditText

object EditTextUtils {

    var typeface: Typeface? = null

    fun setTextAtEnd(text: EditText, string: String) {
        text.setText(string)
        // Places the cursor after the last character of the new text.
        text.setSelection(text.text.length)
    }

}
