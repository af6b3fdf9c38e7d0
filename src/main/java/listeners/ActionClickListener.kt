/*
 * Each button gets its own instance with an action number. The card number is read from page.place
 * at click time, so it is the one shown at that moment. Any action other than 0 or 1 does nothing.
 */
package listeners

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import ir.prividex.android.R
import ir.prividex.android.controller.place.PlacePage

/**
 * The place page's card number buttons: action 0 copies the number, 1 sends it as text.
 */
class ActionClickListener(val action: Int, val page: PlacePage) : View.OnClickListener {

    override fun onClick(v: View?) {
        val cardNumber = page.place.cardNumber
        when (action) {
            // The clip's label is the card_number string, and the clip holds only the raw number.
            0 -> (page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(page.getString(R.string.card_number), cardNumber))
            // Sends the number as plain text through a chooser titled share_using.
            1 -> page.startActivity(
                Intent.createChooser(
                    Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, cardNumber),
                    page.getString(R.string.share_using)
                )
            )
        }
    }
}
