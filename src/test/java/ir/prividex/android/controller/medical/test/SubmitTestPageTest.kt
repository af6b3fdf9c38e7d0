/*
 * Checks the test submission page opened with an id and title. The id names the questionnaire file
 * under /data, whose questions become rows. Each answered question goes into the posted data as
 * item_ plus its name, set to the chosen answer's id, beside the file's version and form. fill()
 * answers the first few questions with their second answer, so a count below the question total
 * leaves the form incomplete.
 */
package ir.prividex.android.controller.medical.test

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.*
import ir.prividex.android.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class SubmitTestPageTest : ServerTest() {
    /**
     * Without these extras the page closes at once, as the last test shows.
     */
    private val extras = Intent().putExtra("id", "rapid_test").putExtra("title", "Rapid test")

    /** The page as the rapid test button opens it, its questionnaire loaded and the form filled. */
    private fun fill(name: String, riskGroup: Int?, nationalId: String, phone: String, answers: Int): SubmitTestPage {
        server.answerPaths("/api/v1/test" to json("{}"), "/data/rapid_test.json" to json("""{"version": 1, "form": "rapid_test",
            "questions": [{"name": "symptoms", "answers": [{"id": "none"}, {"id": "mild"}]},
            {"name": "contact", "answers": [{"id": "no"}, {"id": "yes"}]}]}"""))
        val page = Robolectric.buildActivity(SubmitTestPage::class.java, extras).setup().get()
        val questions = page.findViewById<LinearLayout>(R.id.questionnaireLayout)
        // The questionnaire loads from the server, so its rows appear later on the main thread.
        awaitMain { questions.childCount == 2 }
        page.fillPatient(name, riskGroup, nationalId, phone)
        for (i in 0 until answers) {
            questions.getChildAt(i).findViewById<View>(R.id.selectedTextView).performClick()
            // Picks each question's second answer, which for the two questions here is mild and
            // yes.
            pick(1)
        }
        return page
    }

    @Test
    fun submitsTheTest() {
        val page = fill("Reza Karimi", 1, "", "", 2)
        assertEquals("Rapid test", page.findViewById<TextView>(R.id.actionBarTitleTextView).text.toString())
        // Both the national id and the barcode come from scans, not typing.
        scan(page, R.id.nationalCodeQrCodeImageView, "0012345679")
        scan(page, R.id.barcodeQrCodeImageView, "B-1")
        page.findViewById<View>(R.id.nationalityButton).performClick()
        pick(1)
        page.findViewById<View>(R.id.resultButton).performClick()
        pick(1)

        page.findViewById<View>(R.id.submitButton).performClick()
        val body = server.bodyTo("/api/v1/test")
        assertEquals("Reza Karimi", body.getString("name"))
        assertEquals("0012345679", body.getString("national_id"))
        assertEquals("B-1", body.getString("barcode"))
        assertEquals(1, body.getInt("nationality"))
        // Picking index 1 sends 1 for both nationality and result, so the picked index is what
        // gets posted.
        assertEquals(1, body.getInt("result"))
        assertEquals("""{"version":1,"form":"rapid_test","item_symptoms":"mild","item_contact":"yes"}""",
            body.getJSONObject("data").toString())
        awaitMain { page.isFinishing }
        assertEquals(page.getString(R.string.test_result_success), toastText())
    }

    @Test
    fun refusesBadInput() {
        // Each page carries one fault. With answers 1 the contact question stays unanswered.
        for ((page, error) in listOf(
            fill("Re", 1, "0012345679", "", 2) to R.string.esm_error,
            fill("Reza", null, "0012345679", "", 2) to R.string.risk_group_error,
            fill("Reza", 1, "12", "", 2) to R.string.national_code_error,
            fill("Reza", 1, "0012345679", "0912", 2) to R.string.mobile_number_error,
            fill("Reza", 1, "0012345679", "", 1) to R.string.questionnaire_error)) {
            page.findViewById<View>(R.id.submitButton).performClick()
            assertEquals(page.getString(error), toastText())
        }
        server.noRequestTo("/api/v1/test")
    }

    @Test
    fun closesWithoutItsExtrasOrQuestionnaire() {
        // Without extras the page finishes during setup.
        assertEquals(true, Robolectric.buildActivity(SubmitTestPage::class.java).setup().get().isFinishing)
        // With no routes the questionnaire request fails, and the page closes once it does.
        server.answerPaths()
        val page = Robolectric.buildActivity(SubmitTestPage::class.java, extras).setup().get()
        awaitMain { page.isFinishing }
    }
}
