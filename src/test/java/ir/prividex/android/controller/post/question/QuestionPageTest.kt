/*
 * Opens QuestionPage with question JSON in its question extra and checks the answer text, the
 * helpful rating buttons and the related post row. The rating is posted to the question's helpful
 * endpoint, and the buttons then show the rating through their alpha.
 */
package ir.prividex.android.controller.post.question

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.*
import ir.prividex.android.R
import ir.prividex.android.controller.post.post.PostPage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class QuestionPageTest : ServerTest() {
    init {
        server.answerPaths()
    }

    /**
     * Builds an answered question with id 7 and one related post; helpful sets the rating already
     * stored on it.
     */
    private fun question(helpful: Int) = JSONObject().put("id", 7).put("title", "Masks?").put("text", "Which one?")
        .put("answered", true).put("answer", "Any").put("helpful", helpful)
        .put("post", JSONObject().put("title", "On masks").put("content", "<p>Wear one</p>"))

    private fun open(question: JSONObject) = launch(QuestionPage::class.java, null, "question" to question.toString())

    @Test
    fun helpfulButtonSendsTheRating() {
        saveTokens()
        server.answerPaths("/api/v1/questions/7/helpful" to json(question(1).toString()))
        val page = open(question(0))
        assertEquals("Answer: Any", page.findViewById<TextView>(R.id.answerTextView).text.toString())

        // The appropriate button sends helpful 1 to the path built from id 7.
        page.findViewById<View>(R.id.appropriateButton).performClick()
        val request = server.takeRequestTo("/api/v1/questions/7/helpful")
        assertEquals("POST", request.method)
        assertEquals("a1", request.getHeader("Access-Token"))
        assertEquals(1, JSONObject(request.body.readUtf8()).getInt("helpful"))
        // With rating 1, the other button is dimmed to 0.3 while the chosen one stays at full
        // alpha; the change is awaited because it follows the request.
        awaitMain { page.findViewById<View>(R.id.inappropriateButton).alpha == .3f }
        assertEquals(1f, page.findViewById<View>(R.id.appropriateButton).alpha)
        // The related post shows as exactly one row.
        assertEquals(1, page.findViewById<LinearLayout>(R.id.postLayout).childCount)
    }

    @Test
    fun relatedPostOpensAndUnansweredShowsNoRating() {
        val page = open(question(2))
        // Rating 2 dims the appropriate button as soon as the page opens.
        assertEquals(.3f, page.findViewById<View>(R.id.appropriateButton).alpha)
        page.findViewById<LinearLayout>(R.id.postLayout).getChildAt(0).performClick()
        val intent = page.started(PostPage::class.java)
        // The post is handed to PostPage as JSON under the news extra, the same key PostPageTest
        // uses.
        assertEquals("On masks", JSONObject(intent.getStringExtra("news")!!).getString("title"))

        val unanswered = open(question(0).put("answered", false))
        // An unanswered question hides both the rating and the answer and lists no related post,
        // even though this one carries a post.
        assertEquals(View.GONE, unanswered.findViewById<View>(R.id.helpfulLayout).visibility)
        assertEquals(View.GONE, unanswered.findViewById<View>(R.id.answerTextView).visibility)
        assertEquals(0, unanswered.findViewById<LinearLayout>(R.id.postLayout).childCount)
    }
}
