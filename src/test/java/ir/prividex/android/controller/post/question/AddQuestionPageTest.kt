package ir.prividex.android.controller.post.question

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
class AddQuestionPageTest {
    private val server = startServer().apply { answerPaths() }

    @After
    fun tearDown() = server.shutdown()

    private fun toast() = (ShadowToast.getLatestToast().view as TextView).text.toString()

    @Test
    fun checksThenSendsTheQuestion() {
        AccountManager.saveTokens(JSONObject().put("access_token", "a1").put("refresh_token", "r1"))
        server.answerPaths("/api/v1/questions" to """{"id":1}""")
        val page = Robolectric.buildActivity(AddQuestionPage::class.java).setup().get()
        page.findViewById<EditText>(R.id.titleEditText).setText("Masks?")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(page.getString(R.string.description_error), toast())

        page.findViewById<EditText>(R.id.descriptionEditText).setText("Which one?")
        page.findViewById<View>(R.id.submitButton).performClick()
        val body = JSONObject(server.takeRequestTo("/api/v1/questions").body.readUtf8())
        assertEquals("Masks?|Which one?", body.getString("title") + "|" + body.getString("description"))
        awaitMain { page.isFinishing }
        assertEquals(page.getString(R.string.question_sent), toast())
    }
}
