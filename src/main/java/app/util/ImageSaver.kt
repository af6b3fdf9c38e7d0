/*
 * Writes a bitmap as a PNG file into a subfolder of the app cache directory and returns the file's
 * path. For example, basePath "maps" and name "a" give <cacheDir>/maps/a.png.
 */
package app.util

import android.content.Context
import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object ImageSaver {

    fun saveBitmap(
        context: Context,
        basePath: String,
        name: String,
        bitmap: Bitmap
    ): String {
        val cacheDir = context.cacheDir.absolutePath + "/" + basePath
        val directory = File(cacheDir)
        directory.mkdirs()

        // Any existing file with that name is deleted first, so each call replaces the earlier
        // image.
        val file = File(directory, name + ".png")
        if (file.exists()) {
            file.delete()
        }

        try {
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                out.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return file.path
    }
}
