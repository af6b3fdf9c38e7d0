/*
 * Puts the picture chooser behind runtime permissions, then hands the user's choice to the page's
 * ImagePicker.
 */
package ir.prividex.android.controller.mask

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.util2.DialogUtils
import ir.prividex.android.R

/**
 * Asks once for the camera and storage permissions (the page clicks again when they are answered),
 * then lets the user choose the gallery or the camera.
 */
class SelectPictureListener(val page: MaskPage) : View.OnClickListener {

    /**
     * Kept per listener instance; after one request, clicks go to the chooser even if permissions
     * are still missing.
     */
    private var asked = false

    override fun onClick(v: View?) {
        val missing = arrayOf(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).filter { ContextCompat.checkSelfPermission(page, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isNotEmpty() && !asked) {
            asked = true
            // Request code 1; the request is asynchronous, so this click ends here and the chooser
            // waits for the next click.
            ActivityCompat.requestPermissions(page, missing.toTypedArray(), 1)
            return
        }
        DialogUtils.showSelectDialog(page, R.array.mask_picture_sources, object : DialogUtils.ItemSelectListener {
            override fun onItemSelected(position: Int) {
                // Position 0 is the gallery; every other position opens the camera.
                if (position == 0) page.imagePicker.pickFromGallery() else page.imagePicker.pickFromCamera()
            }
        })
    }
}
