/*
 * Process-wide static slots for a Context and an Activity, which the preference helpers read the
 * context from.
 */
package app.util2

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

@SuppressLint("StaticFieldLeak")
object AppContextHolder {

    var context: Context? = null

    var activity: Activity? = null

}
