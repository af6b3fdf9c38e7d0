package app.util

import android.Manifest
import androidx.core.app.ActivityCompat
import app.ui.activity.FontScaleActivity

class CameraPermissionRequest(private val fragment: FontScaleActivity?) : Runnable {

    override fun run() {
        val permissions = arrayOf(Manifest.permission.CAMERA)
        // With a null activity nothing is requested; results arrive tagged with request code
        // 0x4da.
        if (fragment != null) {
            ActivityCompat.requestPermissions(
                fragment,
                permissions,
                0x4da
            )
        }
    }
}
