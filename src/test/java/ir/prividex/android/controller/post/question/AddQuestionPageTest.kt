/*
 * Checks that AddQuestionPage refuses a question without a description. Once both fields are
 * filled, the page must post the title and description, close and show the sent toast.
 */
package ir.prividex.android.controller.post.question

import android.view.View
import android.widget.EditText
import app.*
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class AddQuestionPageTest : ServerTest() {
    init {
        server.answerPaths()
    }

    @Test
    fun checksThenSendsTheQuestion() {
        saveTokens()
        server.answerPaths("/api/v1/questions" to json("""{"id":1}"""))
        val page = Robolectric.buildActivity(AddQuestionPage::class.java).setup().get()
        page.findViewById<EditText>(R.id.titleEditText).setText("Masks?")
        page.findViewById<View>(R.id.submitButton).performClick()
        // A title alone fails on the description check; the education QuestionPage instead checks
        // the title.
        assertEquals(page.getString(R.string.description_error), toastText())

        page.findViewById<EditText>(R.id.descriptionEditText).setText("Which one?")
        page.findViewById<View>(R.id.submitButton).performClick()
        val body = server.bodyTo("/api/v1/questions")
        assertEquals("Masks?|Which one?", body.getString("title") + "|" + body.getString("description"))
        awaitMain { page.isFinishing }
        // The sent toast is read after the page has finished.
        assertEquals(page.getString(R.string.question_sent), toastText())
    }
}
