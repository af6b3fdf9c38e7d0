package app.map

import android.app.Activity
import android.content.Context
import android.net.Uri
import app.account.api.MapEndpoints
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class MapImageLoadTask(
    val context: Context?,
    val target: Target?,
    folder: String,
    val fileName: String,
    extension: String,
    activity: Activity?
) : Runnable {

    override fun run() {
        val context = this.context
        // Picasso's shared instance is built on first use; a null context throws.
        val loader = Picasso.with(context)
        val path = MapEndpoints.instance.mapsUrl + "/image/" + fileName + ".png"
        // Whitespace-only paths are rejected; a null target throws, and a memory hit goes
        // straight to the target.
        val creator = loader.load(path)
        creator.into(target)
    }
}
