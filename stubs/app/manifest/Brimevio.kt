// Stand-in for the push SDK's entry object (its internals stay out of the build): only the member
// the app calls.
package app.manifest

import android.annotation.SuppressLint
import android.provider.Settings
import app.util2.AppContextHolder

object Brimevio {
    @SuppressLint("HardwareIds")
    fun getAndroidId(): String =
        Settings.Secure.getString(AppContextHolder.context!!.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
