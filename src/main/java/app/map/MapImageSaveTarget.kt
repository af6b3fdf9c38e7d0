package app.map

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import app.util.ImageSaver
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target

class MapImageSaveTarget(val context: Context?,
                                       folder: String,
                                       val fileName: String,
                                       extension: String,
                                       activity: Activity?) : Target {
    /**
     * Writes the bitmap as fileName under "map/images". MapFragment looks for icons at
     * cacheDir/map/images/<id>.png. Any failure, including a null context, is printed and
     * swallowed and leaves no file, so a later render asks for it again.
     */
    override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
        try {
            ImageSaver.saveBitmap(
                context!!,
                "map/images",
                fileName,
                bitmap
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * No-op.
     */
    override fun onBitmapFailed(errorDrawable: Drawable?) {
    }

    /**
     * No-op.
     */
    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
    }
}
