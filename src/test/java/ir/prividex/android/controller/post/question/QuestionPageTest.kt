package ir.prividex.android.controller.post.question

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.answerPaths
import app.awaitMain
import app.takeRequestTo
import app.startServer
import ir.prividex.android.R
import ir.prividex.android.controller.post.post.PostPage
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuestionPageTest {
    private val server = startServer().apply { answerPaths() }

    @After
    fun tearDown() = server.shutdown()

    private fun question(helpful: Int) = JSONObject().put("id", 7).put("title", "Masks?").put("text", "Which one?")
        .put("answered", true).put("answer", "Any").put("helpful", helpful)
        .put("post", JSONObject().put("title", "On masks").put("content", "<p>Wear one</p>"))

    private fun open(question: JSONObject) =
        Robolectric.buildActivity(QuestionPage::class.java, Intent().putExtra("question", question.toString())).setup().get()

    @Test
    fun helpfulButtonSendsTheRating() {
        AccountManager.saveTokens(JSONObject().put("access_token", "a1").put("refresh_token", "r1"))
        server.answerPaths("/api/v1/questions/7/helpful" to question(1).toString())
        val page = open(question(0))
        assertEquals("Answer: Any", page.findViewById<TextView>(R.id.answerTextView).text.toString())

        page.findViewById<View>(R.id.appropriateButton).performClick()
        val request = server.takeRequestTo("/api/v1/questions/7/helpful")
        assertEquals("POST", request.method)
        assertEquals("a1", request.getHeader("Access-Token"))
        assertEquals(1, JSONObject(request.body.readUtf8()).getInt("helpful"))
        awaitMain { page.findViewById<View>(R.id.inappropriateButton).alpha == .3f }
        assertEquals(1f, page.findViewById<View>(R.id.appropriateButton).alpha)
        assertEquals(1, page.findViewById<LinearLayout>(R.id.postLayout).childCount)
    }

    @Test
    fun relatedPostOpensAndUnansweredShowsNoRating() {
        val page = open(question(2))
        assertEquals(.3f, page.findViewById<View>(R.id.appropriateButton).alpha)
        page.findViewById<LinearLayout>(R.id.postLayout).getChildAt(0).performClick()
        val intent = shadowOf(page).nextStartedActivity
        assertEquals(PostPage::class.java.name, intent.component?.className)
        assertEquals("On masks", JSONObject(intent.getStringExtra("news")!!).getString("title"))

        val unanswered = open(question(0).put("answered", false))
        assertEquals(View.GONE, unanswered.findViewById<View>(R.id.helpfulLayout).visibility)
        assertEquals(View.GONE, unanswered.findViewById<View>(R.id.answerTextView).visibility)
        assertEquals(0, unanswered.findViewById<LinearLayout>(R.id.postLayout).childCount)
    }
}
