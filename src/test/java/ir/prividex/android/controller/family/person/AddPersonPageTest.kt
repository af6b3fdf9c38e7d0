/*
 * Tests the add-person form. A valid submit posts the fields and saves the family the server
 * returns, while each invalid field stops the submit with its own toast. submit picks a risk group
 * only when one is given, so a null risk group leaves that field unset.
 */
package ir.prividex.android.controller.family.person

import app.*
import app.account.api.AccountManager
import ir.prividex.android.R
import org.junit.*
import org.junit.Assert.*

class AddPersonPageTest : ServerTest() {
    @Before
    fun setUp() {
        signIn(listOf(person("p1")))
        // Every post gets back a family of p1 and Sara, so people[1] is Sara after a save.
        server.answerPaths("/api/v1/user/people" to json(family(listOf(person("p1"), person("p2", "name" to "Sara"))).toString()))
    }

    private fun submit(name: String, riskGroup: Int?, nationalId: String, phone: String) = launch(AddPersonPage::class.java).apply {
        type(R.id.nameEditText, name)
        type(R.id.nationalIdEditText, nationalId)
        type(R.id.phoneNumberEditText, phone)
        if (riskGroup != null) click(R.id.riskGroupButton).also { pick(riskGroup) }
        click(R.id.submitButton)
    }

    @Test
    fun submitPostsThePersonAndSavesTheFamily() {
        val page = submit("Sara", 2, "0012345679", "09121234567")
        val body = server.bodyTo("/api/v1/user/people")
        awaitMain { page.isFinishing }
        assertEquals("Sara 2 0012345679 09121234567",
            listOf("name", "risk_group", "national_id", "phone_number").joinToString(" ") { body.getString(it) })
        assertEquals("Sara", AccountManager.currentUser.people[1].name)
        assertEquals(text(R.string.add_person_success), toastText())
    }

    @Test
    fun nationalIdNeedsTenDigitsEndingInItsCheckDigit() {
        // A wrong check digit, nine digits, and eleven digits.
        for (wrong in listOf("0012345678", "001234567", "00123456790")) {
            assertFalse(submit("Sara", 0, wrong, "").isFinishing)
            assertEquals(text(R.string.national_code_error), toastText())
        }
        // 1234567891: the weighted sum 210 leaves 1, which is the check digit itself; Persian digits count.
        for ((typed, sent) in listOf("1234567891" to "1234567891", "۰۰۱۲۳۴۵۶۷۹" to "0012345679")) {
            val page = submit("Sara", 0, typed, "")
            assertEquals(sent, server.bodyTo("/api/v1/user/people").getString("national_id"))
            awaitMain { page.isFinishing }
        }
    }

    @Test
    fun theFirstFailingCheckShowsItsMessage() {
        for ((form, error) in listOf(listOf("Al", "0", "") to R.string.esm_error, listOf("Sara", "-", "") to R.string.risk_group_error,
                listOf("Sara", "1", "0912") to R.string.mobile_number_error)) {
            // Each form passes every check before its failing one, so the toasts show the order of
            // the checks: name ("Al" fails where "Sara" passes), then risk group, then mobile
            // number.
            assertFalse(submit(form[0], form[1].toIntOrNull(), "", form[2]).isFinishing)
            assertEquals(text(error), toastText())
        }
    }
}
