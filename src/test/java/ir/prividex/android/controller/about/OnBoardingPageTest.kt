/*
 * Drives the on-boarding activity through its two cases. On a first run it stays open until the
 * submit button sets the on_boarding_open flag and opens HomePage. Once that flag is set, it
 * forwards to HomePage at once and finishes.
 */
package ir.prividex.android.controller.about

import android.widget.TextView
import app.started
import app.util2.getBoolean2
import app.util2.mainPreferences
import ir.prividex.android.R
import ir.prividex.android.controller.home.HomePage
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OnBoardingPageTest {

    @Test
    fun firstRunShowsItsButtonThatMarksTheFlagAndOpensHome() {
        val page = Robolectric.buildActivity(OnBoardingPage::class.java).setup().get()
        assertFalse(page.isFinishing)

        page.findViewById<TextView>(R.id.submitButton).performClick()

        assertTrue(getBoolean2("on_boarding_open"))
        page.started(HomePage::class.java)
        assertTrue(page.isFinishing)
    }

    @Test
    fun laterRunsForwardToHome() {
        // Writes the flag straight into the main preferences, as a completed first run leaves it.
        mainPreferences().edit().putBoolean("on_boarding_open", true).apply()

        val page = Robolectric.buildActivity(OnBoardingPage::class.java).setup().get()

        page.started(HomePage::class.java)
        assertTrue(page.isFinishing)
    }
}
