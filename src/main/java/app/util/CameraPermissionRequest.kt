/*
 * A Runnable that requests the camera permission through ActivityCompat and does nothing when no
 * activity was given.
 */
package app.util

import android.Manifest
import androidx.core.app.ActivityCompat
import app.ui.activity.FontScaleActivity

class CameraPermissionRequest(private val activity: FontScaleActivity?) : Runnable {

    override fun run() {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        if (activity != null) {
            // The result arrives in the activity's onRequestPermissionsResult with request code
            // 0x4da, so that handler must check the same code.
            ActivityCompat.requestPermissions(
                activity,
                permissions,
                0x4da
            )
        }
    }
}
