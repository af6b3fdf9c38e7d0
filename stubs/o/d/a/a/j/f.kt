// Stand-in for MPAndroidChart's Utils (not served by a registry): d = convertDpToPixel.
package o.d.a.a.j

import android.content.res.Resources

object f {
    /**
     * Uses the system display density in this stub, whereas MPAndroidChart's Utils uses the
     * metrics set by Utils.init and returns dp unchanged before that call.
     */
    fun d(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
