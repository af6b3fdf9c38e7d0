/*
 * Handles taps on home-screen controls, picking one of four actions by the kind fixed at
 * construction: switching the host's bottom navigation to the me or map tab, sharing plain text
 * through a chooser, or opening the about page. Kinds outside 0 to 3 do nothing.
 */
package app.home.listeners

import android.content.Intent
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.prividex.android.R
import ir.prividex.android.controller.about.AboutPage
import ir.prividex.android.controller.home.HomePage

// kind: 0 = open "me" tab, 1 = open map tab, 2 = share the app, 3 = open the about page
class HomeNavClickListener(val kind: Int, val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                // The fragment must be attached to a HomePage, or the cast throws.
                val bottomNav: BottomNavigationView = (fragment.activity as HomePage).findViewById<BottomNavigationView>(R.id.bottomNavigation)
                // Setting selectedItemId acts like a tap on that tab, so the navigation's own
                // selection handling switches the screen.
                bottomNav.selectedItemId = R.id.action_me
            }

            1 -> {
                val bottomNav: BottomNavigationView = (fragment.activity as HomePage).findViewById<BottomNavigationView>(R.id.bottomNavigation)
                bottomNav.selectedItemId = R.id.action_map
            }

            2 -> {
                // The !! throws when the fragment is detached, whereas kind 3 skips silently.
                val activity = fragment.activity!!
                val subject = fragment.getString(R.string.share)
                val shareText = fragment.getString(R.string.share_text)

                val shareIntent = Intent(Intent.ACTION_SEND)

                shareIntent.apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, shareText)
                    putExtra(Intent.EXTRA_SUBJECT, subject)
                }

                // The chooser makes the app picker, titled by share_using, appear every time.
                activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_using)))
            }

            3 -> {
                val context = fragment.activity
                // The safe call means a detached fragment ignores the tap.
                context?.run {
                    fragment.startActivity(Intent(this, AboutPage::class.java))
                }
            }
        }

    }

}
