/*
 * A Picasso target that writes a downloaded map icon through ImageSaver into the map/images folder
 * under its file name and does nothing else with the bitmap. Each instance adds itself to a
 * shared, synchronized pending set when created and removes itself once the load succeeds or
 * fails.
 */
package app.map

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.util.ImageSaver
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.Collections

class MapImageSaveTarget(val context: Context?,
                                       folder: String,
                                       val fileName: String,
                                       extension: String,
                                       activity: Activity?) : Target {
    // Picasso holds its targets weakly; this one is kept until its bitmap has come or failed.
    init {
        pending.add(this)
    }

    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
        pending.remove(this)
        try {
            ImageSaver.saveBitmap(
                context!!,
                "map/images",
                fileName,
                bitmap
            )
        } catch (e: Exception) {
            // A failed write is only logged; the image stays unsaved, and the target has already
            // left the pending set.
            e.printStackTrace()
        }
    }

    /**
     * Lets the target go; no file is written.
     */
    override fun onBitmapFailed(errorDrawable: Drawable?) {
        pending.remove(this)
    }

    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }

    companion object {
        private val pending = Collections.synchronizedSet(HashSet<MapImageSaveTarget>())
    }
}
