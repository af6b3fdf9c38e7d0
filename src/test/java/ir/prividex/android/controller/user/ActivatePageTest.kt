/*
 * Drives ActivatePage through activation. Each test puts the account in register state 1 with a
 * phone number and a running activation window, launches the page and answers requests through
 * Routes, which are read back per path with to. The tests cover a code that activates the account,
 * saves the tokens and user and then registers the push token. They also cover short or rejected
 * codes, resending the code, and the countdown that closes the page when the window ends.
 */
package ir.prividex.android.controller.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.*
import app.account.api.AccountManager
import app.util2.getStringWithDefault
import app.util2.putString2
import ir.prividex.android.R
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class ActivatePageTest : ServerTest() {
    /**
     * This is the server's user with one person, read back from AccountManager after activation.
     */
    private val user = "{\"phone_number\":\"09123456789\",\"people\":[{\"id\":\"7\",\"name\":\"Sara\"}]}"

    /** The state LoginSubmitListener leaves, then the intent it builds. */
    private fun open(answer: (RecordedRequest) -> MockResponse): Pair<ActivatePage, Routes> {
        val routes = Routes(server, answer)
        AccountManager.setRegisterState(1)
        AccountManager.setCurrentUserPhone("09123456789")
        // Opens a 120-second window; the countdown test restarts it with other lengths.
        AccountManager.startActivation(120)
        return Pair(launch(ActivatePage::class.java), routes)
    }

    @Test
    fun codeActivatesSavesTokensAndUserAndSyncsDevice() {
        // What Corona's Firebase token listener stores.
        putString2("local_device_id", "dev-1")
        putString2("local_firebase_token", "fcm-1")
        val (page, routes) = open {
            when {
                it.path.endsWith("/user/activate") ->
                    json("{\"access_token\":\"a2\",\"refresh_token\":\"r2\",\"user\":$user}")
                it.path.endsWith("/user/push_token") -> json("{}")
                else -> json("{}", 404)
            }
        }
        // Arabic-Indic digits; the code watcher submits at the fifth character.
        page.findViewById<EditText>(R.id.activateCodeEditText).setText("٠١٢٣٤")

        // The test waits for both the close and the push token call, since the push token request
        // follows activation.
        awaitMain { page.isFinishing && routes.to("/user/push_token").isNotEmpty() }
        val sent = JSONObject(routes.to("/user/activate").single().body.readUtf8())
        // The digits reach the server as plain 01234, together with the phone number stored in
        // open.
        assertEquals("01234", sent.getString("code"))
        assertEquals("09123456789", sent.getString("phone_number"))
        assertEquals("a2", AccountManager.getAccessToken())
        assertEquals("r2", getStringWithDefault("refresh_token", ""))
        assertEquals("Sara", AccountManager.currentUser.people[0].name)
        // A successful activation moves the register state from 1 to 2.
        assertEquals(2, AccountManager.getRegisterState())
        val push = routes.to("/user/push_token").single()
        // The push request already carries the new token a2, so the tokens are saved before the
        // device sync.
        assertEquals("a2", push.getHeader("Access-Token"))
        val device = JSONObject(push.body.readUtf8())
        assertEquals("dev-1", device.getString("device_id"))
        assertEquals("fcm-1", device.getString("firebase_token"))
    }

    @Test
    fun shortOrRejectedCodeShowsTheCodeError() {
        val (page, routes) = open { if (it.path.endsWith("/user/activate")) json("{}", 401) else json("{}", 404) }
        val code = page.findViewById<EditText>(R.id.activateCodeEditText)
        // Three digits are below the auto-submit length, so the click triggers the check, which
        // fails before any request is made.
        code.setText("123")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(page.getString(R.string.activate_code_error), toastText())
        assertTrue(routes.to("/user/activate").isEmpty())

        // The toast is reset so that the awaited toast is the one raised by the 401, not the
        // earlier one.
        ShadowToast.reset()
        // Five digits submit by themselves, and the 401 answer gives the same code error as a
        // short code.
        code.setText("12345")
        awaitMain { toastText() == page.getString(R.string.activate_code_error) }
        assertEquals(1, routes.to("/user/activate").size)
        assertFalse(page.isFinishing)
        // A rejected code leaves the page open and the state at 1.
        assertEquals(1, AccountManager.getRegisterState())
    }

    @Test
    fun resendPostsTheActivateCodeRequest() {
        val (page, routes) = open { if (it.path.endsWith("/user/activate/code")) json("{}") else json("{}", 404) }
        val resend = page.findViewById<View>(R.id.sendActivateCode)
        resend.performClick()
        // The resend link is hidden after the resend, which marks when to read what was sent.
        awaitMain { resend.visibility == View.GONE }
        val sent = JSONObject(routes.to("/user/activate/code").single().body.readUtf8())
        assertEquals("09123456789", sent.getString("phone_number"))
        assertEquals(page.getString(R.string.send_activate_code_success), toastText())
    }

    @Test
    fun countdownShowsMinutesAndSecondsAndClosesAtExpiry() {
        val (page, _) = open { json("{}", 404) }
        // The window is restarted while the page is open, without relaunching. 125 s is 2 min 5 s,
        // so the first tick shows 02:05.
        AccountManager.startActivation(125)
        idle(Duration.ofMillis(500))
        // 125 s left, less what a busy machine takes to run the tick.
        assertTrue(page.findViewById<TextView>(R.id.activateCodeTTLTextView).text.matches(Regex("02:0[0-5]")))
        assertFalse(page.isFinishing)

        // A window of 0 ends the activation, and the next tick closes the page.
        AccountManager.startActivation(0)
        idle(Duration.ofMillis(500))
        assertTrue(page.isFinishing)
    }
}
