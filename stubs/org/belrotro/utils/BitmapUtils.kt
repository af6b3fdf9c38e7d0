// Stand-in for the map SDK's (org.belrotro) bitmap helpers: wraps an Android bitmap.
package org.belrotro.utils

import org.belrotro.graphics.Bitmap

object BitmapUtils {
    fun createBitmapFromAndroidBitmap(bitmap: android.graphics.Bitmap) = Bitmap(bitmap)
}
