package app.util2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/**
 * Opens a URL by starting an ACTION_VIEW intent for the parsed Uri.
 */
object UrlLauncher {

    fun openUrl(context: Context, url: String, params: Bundle? = null) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

}
