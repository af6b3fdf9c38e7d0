/*
 * Shows a one-time guided highlight over a view, remembered per name by a "tour_" flag in the main
 * preferences. showTour checks and sets that flag, builds and configures the showcase, and
 * registers a listener that clears tourShown and posts onHide. It then displays the showcase and
 * schedules a further call on it ten seconds later. tourShown is shared state that becomes true
 * only when every step succeeds.
 */
package app.util

import android.app.Activity
import android.os.Build
import android.os.Handler
import android.view.View
import app.util2.AppContextHolder
import app.util2.getBoolean2
import app.util2.mainPreferences
import ir.prividex.android.R

object TourHelper {

    /**
     * True from a successful showTour until the listener's b method runs, and it stays unchanged
     * when any step throws.
     */
    var tourShown = false

    /**
     * Reads the same "tour_" + name key that showTour writes.
     */
    fun isTourShown(name: String): Boolean {
        return getBoolean2("tour_" + name)
    }

    /**
     * Needs a non-null activity and view, otherwise nothing happens and onHide never runs; it must
     * be called on a thread with a Looper, since Handler() binds to it.
     */
    fun showTour(activity: Activity?, name: String, view: View?, messageRes: Int, onHide: Runnable) {
        if (activity != null && view != null) {
            val key = "tour_" + name

            // The flag is written before the showcase is built, so a tour that fails to show is
            // never tried again for that name.
            if (!getBoolean2(key)) {
                val editor = mainPreferences().edit()
                editor.putBoolean(key, true).apply()

                // Any exception while building or showing is swallowed, which leaves tourShown
                // unchanged and onHide never posted.
                try {
                    // The one-element array lets the listener, created before the showcase is
                    // stored, reach it later through showcaseHolder[0].
                    val showcaseHolder = arrayOfNulls<v.a.a.a.f>(1)
                    val showcase = v.a.a.a.f(activity)
                    v.a.a.a.f.d(showcase, 50)
                    showcase.setTarget(v.a.a.a.k.b(view))
                    v.a.a.a.f.e(showcase, 500)
                    v.a.a.a.f.g(showcase, activity.getString(R.string.ok))
                    v.a.a.a.f.h(showcase, activity.getString(messageRes))
                    // Colors come from AppContextHolder.activity and fall back to 0 when it is null.
                    v.a.a.a.f.c(showcase, AppContextHolder.activity?.resources?.getColor(R.color.colorPrimary) ?: 0)
                    v.a.a.a.f.b(showcase, AppContextHolder.activity?.resources?.getColor(R.color.titleColor) ?: 0)
                    v.a.a.a.f.a(showcase, AppContextHolder.activity?.resources?.getColor(R.color.showCaseBackgroundColor) ?: 0)
                    val listener = object : v.a.a.a.e {
                        override fun b(dismissed: v.a.a.a.f?) {
                            tourShown = false

                            try {
                                showcaseHolder[0]?.k()
                                // onHide runs 50 ms later on the Looper of the thread running this
                                // callback.
                                Handler().postDelayed(onHide, 50L)
                            } catch (ignored: Exception) {
                            }
                        }

                        override fun a(displayed: v.a.a.a.f?) {
                        }
                    }
                    showcase.M?.add(listener)
                    // Fall back to a circle shape and an animation suited to the API level
                    if (showcase.l == null) {
                        showcase.setShape(v.a.a.a.j.a_2(showcase.k))
                    }
                    if (showcase.F == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !showcase.H) {
                            showcase.setAnimationFactory(v.a.a.a.a_2())
                        } else {
                            showcase.setAnimationFactory(v.a.a.a.b())
                        }
                    }
                    showcase.l.b(showcase.q)
                    showcaseHolder[0] = showcase
                    showcaseHolder[0]?.n(activity)

                    // This call on the showcase is posted to run 10000 ms after display, and its
                    // exceptions are ignored.
                    Handler().postDelayed({
                        try {
                            showcaseHolder[0]?.i()
                        } catch (ignored: Exception) {
                        }
                    }, 10000L)

                    tourShown = true
                } catch (ignored: Exception) {
                }
            }
        }
    }
}
