/*
 * Adapts a Runnable to TextWatcher and ignores the before-change and on-change callbacks.
 */
package core.shared.util.view

import android.text.Editable
import android.text.TextWatcher

/**
 * Runs the given task after every change of the watched text.
 */
class TextWatcherAdapter(private val onChanged: Runnable) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Runs once per edit, after the Editable already holds the new text.
     */
    override fun afterTextChanged(s: Editable?) = onChanged.run()
}
