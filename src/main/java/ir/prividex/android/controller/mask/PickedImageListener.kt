/*
 * Receives the image chosen through ImagePicker and installs it on MaskPage.
 */
package ir.prividex.android.controller.mask

import android.graphics.BitmapFactory
import android.net.Uri
import android.widget.ImageView
import ir.prividex.android.R
import kit.android.common.ImagePicker

/**
 * Shows the picked picture as the page's avatar and offers its save and share buttons.
 */
class PickedImageListener(val page: MaskPage) : ImagePicker.Listener {

    override fun onImagePicked(uri: Uri) {
        // An unreadable URI or an image that cannot be decoded returns here, before any page state
        // changes, so the previous avatar stays.
        val bitmap = page.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return
        page.avatarUri = uri
        page.avatar = bitmap
        page.findViewById<ImageView>(R.id.avatarImageView).setImageBitmap(bitmap)
        MaskPage.setupButtons(page)
    }
}
