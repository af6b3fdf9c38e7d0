/*
 * Shares one image file through the system chooser. The path must lie in a folder that the app's
 * FileProvider shares, or getUriForFile throws. The MIME type is always image/png, whatever the
 * file holds, and only read access is granted.
 */
package kit.android.common

import android.app.Activity
import android.content.Intent
import androidx.core.content.FileProvider
import ir.prividex.android.R
import java.io.File

object ImageSharer {

    /**
     * Opens the share sheet for the image file at path, as a content URI of the app's FileProvider that
     * the chosen app may read.
     */
    fun share(activity: Activity, path: String) {
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".provider", File(path))
        val intent = Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_using)))
    }
}
