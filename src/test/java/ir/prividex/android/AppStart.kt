/*
 * Starts the app the way the launcher would and prints what its first screen shows. The launch
 * intent's activity is built through its whole lifecycle and the main looper is drained. texts()
 * then collects the non-blank strings of every shown TextView.
 */
package ir.prividex.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start command (README: `mvn -B -q test -Dtest=AppStart`): the real Application (through TestCorona) and
 * the manifest's launcher activity, started as Android starts them; prints the texts of the visible views.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    private fun texts(view: View): List<String> = when {
        // A view that is not shown is skipped together with its whole subtree, so only text a user
        // could see is printed.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
            .setup().get()
        // Draining the main looper runs posted work before the texts are read.
        shadowOf(Looper.getMainLooper()).idle()

        val shown = texts(activity.window.decorView)
        // The application's superclass is printed, so a test subclass shows which app class it
        // extends.
        println("Application: ${app.javaClass.superclass.name}; screen: ${activity.javaClass.name}")
        shown.forEach { println("  | $it") }
        // The test fails only when the screen shows no text at all.
        assertTrue(shown.isNotEmpty())
    }
}
