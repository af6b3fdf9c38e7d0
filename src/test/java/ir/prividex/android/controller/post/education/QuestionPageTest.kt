/*
 * Checks that QuestionPage in the education package refuses a post without a title. It then checks
 * that the page posts the title and description to the questions endpoint with the access token
 * and closes itself afterwards.
 */
package ir.prividex.android.controller.post.education

import android.view.View
import android.widget.EditText
import app.*
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class QuestionPageTest : ServerTest() {
    init {
        server.answerPaths()
    }

    @Test
    fun checksTheTitleThenSends() {
        saveTokens()
        server.answerPaths("/api/v1/questions" to json("""{"id":1}"""))
        val page = Robolectric.buildActivity(QuestionPage::class.java).setup().get()
        // Only the description is filled, so the first submit must fail on the title.
        page.findViewById<EditText>(R.id.descriptionEditText).setText("Which one?")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(page.getString(R.string.title_error), toastText())

        page.findViewById<EditText>(R.id.titleEditText).setText("Masks?")
        page.findViewById<View>(R.id.submitButton).performClick()
        val request = server.takeRequestTo("/api/v1/questions")
        assertEquals("a1", request.getHeader("Access-Token"))
        val body = JSONObject(request.body.readUtf8())
        // Both fields go into the JSON body under the keys title and description.
        assertEquals("Masks?|Which one?", body.getString("title") + "|" + body.getString("description"))
        awaitMain { page.isFinishing }
    }
}
