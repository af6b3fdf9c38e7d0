/*
 * Launches UpdatePage with an update built as UpdateInfo and checks the title and description. It
 * also checks that the update button opens the url with ACTION_VIEW and that an empty url starts
 * nothing. It needs no server, so it runs on the plain Robolectric runner.
 */
package ir.prividex.android.controller.update

import android.content.Intent
import android.widget.TextView
import app.launch
import app.model.UpdateInfo
import app.network.JsonModel
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdatePageTest {

    // As UpdateResponseHandler builds it: the update info as JSON under "version".
    private fun start(url: String): UpdatePage {
        // Going through JsonModel parses and re-serialises the info, so the extra holds what
        // toJson writes rather than the literal string.
        val info = JsonModel.fromJson(
            JSONObject("{\"version\":20100009,\"min_version\":20100009,\"url\":\"$url\",\"title\":\"Version 2\",\"description\":\"Needed now\"}"),
            UpdateInfo::class.java
        )
        return launch(UpdatePage::class.java, null, "version" to info.toJson().toString())
    }

    @Test
    fun showsTheUpdateAndItsButtonOpensTheUrl() {
        val page = start("https://example.org/app.apk")
        assertEquals("Version 2", page.findViewById<TextView>(R.id.updateTitleTextView).text.toString())
        assertEquals("Needed now", page.findViewById<TextView>(R.id.updateDescriptionTextView).text.toString())

        page.findViewById<TextView>(R.id.updateButton).performClick()

        val opened = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.org/app.apk", opened.dataString)
    }

    @Test
    fun anEmptyUrlOpensNothing() {
        val page = start("")
        page.findViewById<TextView>(R.id.updateButton).performClick()
        // With an empty url the click starts no activity at all, not even a chooser.
        assertNull(shadowOf(page).nextStartedActivity)
    }
}
