package app.home.listeners

import android.content.Intent
import android.view.View
import app.home.listeners.HomeFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.prividex.android.R
import ir.prividex.android.controller.about.AboutPage
import ir.prividex.android.controller.home.HomePage

// kind: 0 = open "me" tab, 1 = open map tab, 2 = share the app, 3 = open the about page
class HomeNavClickListener(val kind: Int, val host: Any) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Any kind other than 0 to 3 does nothing.
        when (kind) {
            0 -> {
                // Host must be a HomeFragment attached to a HomePage, or the cast throws.
                val bottomNav: BottomNavigationView = ((host as HomeFragment).activity as HomePage).findViewById<BottomNavigationView>(R.id.bottomNavigation)
                bottomNav.selectedItemId = R.id.action_me
            }

            1 -> {
                val bottomNav: BottomNavigationView = ((host as HomeFragment).activity as HomePage).findViewById<BottomNavigationView>(R.id.bottomNavigation)
                bottomNav.selectedItemId = R.id.action_map
            }

            2 -> {
                // Throws when the fragment is detached; kind 3 instead skips silently.
                val sub = (host as HomeFragment).activity!!
                val text = host.getString(R.string.share)
                val data = host.getString(R.string.share_text)

                val builder = Intent(Intent.ACTION_SEND)

                builder.apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, data)
                    putExtra(Intent.EXTRA_SUBJECT, text)
                }

                // The chooser makes the user pick a target app on every share.
                sub.startActivity(Intent.createChooser(builder, sub.getString(R.string.share_using)))
            }

            3 -> {
                val context = (host as HomeFragment).activity
                // Activity is null once the fragment is detached, so the click is ignored.
                context?.run {
                    host.startActivity(Intent(this, AboutPage::class.java))
                }
            }
        }

    }

}
