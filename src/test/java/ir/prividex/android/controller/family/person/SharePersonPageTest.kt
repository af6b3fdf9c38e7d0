package ir.prividex.android.controller.family.person

import android.content.Intent
import android.view.View
import android.widget.EditText
import app.Routes
import app.awaitMain
import app.json
import app.person
import app.takeRequestTo
import app.startServer
import app.text
import app.toastText
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharePersonPageTest {
    private val server = startServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun sharesWithAPhoneNumberAndReportsAnUnknownUser() {
        var shares = 0 // the first share finds no user, the next one succeeds
        server.dispatcher = Routes { if (it.path == "/api/v1/user/people/p2/share" && shares++ == 0) json("{}", 404) else json("{}") }
        val intent = Intent(RuntimeEnvironment.getApplication(), SharePersonPage::class.java)
            .putExtra("person", person("p2").toString())
        val page = Robolectric.buildActivity(SharePersonPage::class.java, intent).setup().get()
        val phone = page.findViewById<EditText>(R.id.phoneNumberEditText)
        phone.setText("0912")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals(text(R.string.mobile_number_error), toastText())

        phone.setText("۰۹۱۲۱۲۳۴۵۶۷")
        page.findViewById<View>(R.id.submitButton).performClick()
        assertEquals("09121234567", JSONObject(server.takeRequestTo("/api/v1/user/people/p2/share").body.readUtf8()).getString("user"))
        awaitMain { toastText() == text(R.string.user_not_found_error) }
        assertFalse(page.isFinishing)

        page.findViewById<View>(R.id.submitButton).performClick()
        server.takeRequestTo("/api/v1/user/people/p2/share")
        awaitMain { page.isFinishing }
    }
}
