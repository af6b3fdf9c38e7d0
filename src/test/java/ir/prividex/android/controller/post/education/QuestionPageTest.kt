package ir.prividex.android.controller.post.education

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.account.api.AccountManager
import app.answerPaths
import app.awaitMain
import app.takeRequestTo
import app.startServer
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class QuestionPageTest {
    private val server = startServer().apply { answerPaths() }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun checksTheTitleThenSends() {
        AccountManager.saveTokens(JSONObject().put("access_token", "a1").put("refresh_token", "r1"))
        server.answerPaths("/api/v1/questions" to """{"id":1}""")
        val page = Robolectric.buildActivity(QuestionPage::class.java).setup().get()
        page.findViewById<EditText>(R.id.descriptionEditText).setText("Which one?")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(page.getString(R.string.title_error), (ShadowToast.getLatestToast().view as TextView).text.toString())

        page.findViewById<EditText>(R.id.titleEditText).setText("Masks?")
        page.findViewById<View>(R.id.submitButton).performClick()
        val request = server.takeRequestTo("/api/v1/questions")
        assertEquals("a1", request.getHeader("Access-Token"))
        val body = JSONObject(request.body.readUtf8())
        assertEquals("Masks?|Which one?", body.getString("title") + "|" + body.getString("description"))
        awaitMain { page.isFinishing }
    }
}
