/*
 * Checks sharing a person by phone number. A too-short number is refused locally with a toast. A
 * 404 from the share endpoint shows the user-not-found toast and keeps the page open, and a later
 * successful share closes it.
 */
package ir.prividex.android.controller.family.person

import app.*
import ir.prividex.android.R
import org.junit.*
import org.junit.Assert.*

class SharePersonPageTest : ServerTest() {
    @Test
    fun sharesWithAPhoneNumberAndReportsAnUnknownUser() {
        var shares = 0 // the first share finds no user, the next one succeeds
        // shares++ == 0 holds only on the first share request, so that request alone gets 404.
        Routes(server) { if (it.path == "/api/v1/user/people/p2/share" && shares++ == 0) json("{}", 404) else json("{}") }
        val page = launch(SharePersonPage::class.java, person("p2"))
        page.type(R.id.phoneNumberEditText, "0912")
        page.click(R.id.submitButton)
        assertEquals(text(R.string.mobile_number_error), toastText())

        // Digits typed in another script must reach the server as ASCII digits.
        page.type(R.id.phoneNumberEditText, "۰۹۱۲۱۲۳۴۵۶۷")
        page.click(R.id.submitButton)
        assertEquals("09121234567", server.bodyTo("/api/v1/user/people/p2/share").getString("user"))
        awaitMain { toastText() == text(R.string.user_not_found_error) }
        assertFalse(page.isFinishing)

        page.click(R.id.submitButton)
        server.takeRequestTo("/api/v1/user/people/p2/share")
        awaitMain { page.isFinishing }
    }
}
