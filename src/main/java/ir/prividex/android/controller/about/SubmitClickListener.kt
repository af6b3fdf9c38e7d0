/*
 * Finishes the onboarding page by storing a flag in the main preferences and moving to the home
 * page.
 */
package ir.prividex.android.controller.about

import android.content.Intent
import android.view.View
import app.util2.mainPreferences
import ir.prividex.android.controller.home.HomePage

/**
 * Marks the onboarding as seen, so later starts forward at once, and opens HomePage.
 */
class SubmitClickListener(private val page: OnBoardingPage) : View.OnClickListener {
    override fun onClick(v: View?) {
        mainPreferences().edit().putBoolean("on_boarding_open", true).apply()
        page.startActivity(Intent(page, HomePage::class.java))
        // The onboarding page is finished so that pressing back on HomePage does not return here.
        page.finish()
    }
}
