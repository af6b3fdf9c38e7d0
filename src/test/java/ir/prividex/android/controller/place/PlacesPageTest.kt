/*
 * Covers the place screens against the mock server. The list page loads the places and opens
 * PlacePage for a tapped row. PlacePage turns the place JSON into labelled rows or a card number
 * block. AddPlacePage posts its form, or reports the first failing field in a dialog. Each test
 * signs in first, so requests can be checked for the saved access token.
 */
package ir.prividex.android.controller.place

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import app.*
import ir.prividex.android.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PlacesPageTest : ServerTest() {
    init {
        server.answerPaths()
    }

    @Before
    fun signIn() = saveTokens()

    private fun placePage(place: JSONObject) = launch(PlacePage::class.java, null, "place" to place.toString())

    /**
     * Every child of the main layout is read as a TextView; any other kind of child would make the
     * cast throw.
     */
    private fun rows(page: PlacePage) = page.findViewById<LinearLayout>(R.id.mainLayout).let { layout ->
        (0 until layout.childCount).map { (layout.getChildAt(it) as TextView).text.toString() }
    }

    @Test
    fun listedPlaceOpensItsPage() {
        server.answerPaths("/api/v1/places" to json("""{"data":[{"id":1,"name":"Bakery","city":"Qom","qr_code":"P-1"}],
            "current_page":1,"last_page":1,"per_page":1,"total":1}"""))
        val page = Robolectric.buildActivity(PlacesPage::class.java).setup().get()
        val request = server.takeRequestTo("/api/v1/places")
        assertEquals("/api/v1/places?per_page=-1", request.path)
        assertEquals("a1", request.getHeader("Access-Token"))

        val list = page.findViewById<ListView>(R.id.listView)
        // The adapter is filled after the response is parsed, so the test waits until it holds the
        // one place.
        awaitMain { list.adapter.count == 1 }
        list.adapter.getView(0, null, list).performClick()
        val intent = page.started(PlacePage::class.java)

        val placePage = Robolectric.buildActivity(PlacePage::class.java, intent).setup().get()
        // The id and qr_code fields give no row, and city comes before name; with no card_number
        // the card block stays hidden.
        assertEquals(listOf("City: Qom", "Name: Bakery"), rows(placePage))
        assertEquals(View.GONE, placePage.findViewById<View>(R.id.cardNumberLayout).visibility)
    }

    @Test
    fun cardNumberHidesNameRowsAndIsCopiedOrSent() {
        val page = placePage(JSONObject().put("name", "Bakery").put("address", "Main st").put("card_number", "4111111111111111"))
        // With a card number, the name and address rows are left out and only the card row
        // remains.
        assertEquals(listOf("Card number: 4111111111111111"), rows(page))

        page.findViewById<View>(R.id.copyCardNumberButton).performClick()
        val clipboard = page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy places the bare number on the clipboard as the first clip item.
        assertEquals("4111111111111111", clipboard.primaryClip!!.getItemAt(0).text)

        page.findViewById<View>(R.id.sendCardNumberButton).performClick()
        val chooser = shadowOf(page).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // Send wraps a text intent in a chooser, so the number is read from the inner intent.
        assertEquals("4111111111111111", send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun addPlacePostsTheFormAndCloses() {
        server.answerPaths("/api/v1/places" to json("""{"id":1,"name":"Bakery"}"""))
        val page = Robolectric.buildActivity(AddPlacePage::class.java).setup().get()
        page.findViewById<EditText>(R.id.nameEditText).setText("Bakery")
        page.findViewById<EditText>(R.id.phoneNumberEditText).setText("02112345678")
        page.findViewById<EditText>(R.id.cardNumberEditText).setText("4111111111111111")
        page.findViewById<View>(R.id.submitButton).performClick()

        val request = server.takeRequestTo("/api/v1/places")
        assertEquals("POST", request.method)
        assertEquals("a1", request.getHeader("Access-Token"))
        val body = JSONObject(request.body.readUtf8())
        // The postal code field was left empty and is left out of the body rather than sent empty,
        // so has reports false.
        assertEquals("Bakery|02112345678|4111111111111111|false",
            listOf(body["name"], body["phone_number"], body["card_number"], body.has("postal_code")).joinToString("|"))
        // Closing happens after the click returns, so it is awaited on the main looper.
        awaitMain { page.isFinishing }
    }

    @Test
    fun formChecksStopAtTheFirstError() {
        val page = Robolectric.buildActivity(AddPlacePage::class.java).setup().get()
        // Fills all four fields and clears earlier dialogs, so the newest dialog comes from this
        // check. A false checkForm is treated as a passing form; otherwise the dialog's
        // description is returned.
        fun error(name: String, phone: String, postal: String, card: String): String? {
            page.findViewById<EditText>(R.id.nameEditText).setText(name)
            page.findViewById<EditText>(R.id.phoneNumberEditText).setText(phone)
            page.findViewById<EditText>(R.id.postalCodeEditText).setText(postal)
            page.findViewById<EditText>(R.id.cardNumberEditText).setText(card)
            ShadowDialog.reset()
            if (!page.checkForm()) return null
            return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.descriptionTextView).text.toString()
        }
        // A two-letter name fails first, even though the phone number is valid.
        assertEquals(page.getString(R.string.name_error), error("Ba", "02112345678", "", ""))
        // With neither a phone number nor a postal code given, the shared error appears.
        assertEquals(page.getString(R.string.postal_code_phone_number_error), error("Bakery", "", "", ""))
        // A phone number that is present is checked even when a valid ten-digit postal code is
        // also given.
        assertEquals(page.getString(R.string.phone_number_error), error("Bakery", "09123", "1234567890", ""))
        assertEquals(page.getString(R.string.postal_code_error), error("Bakery", "", "12345", ""))
        // Luhn: doubling every second digit from the right, 4111 1111 1111 1111 sums to 30
        assertEquals(page.getString(R.string.card_number_error), error("Bakery", "", "1234567890", "4111111111111112"))
        // Fifteen digits fail too; their Luhn sum is 7 + 14 + 4 = 25, not a multiple of ten. The
        // sixteen-digit case above fails because changing the last, undoubled digit from 1 to 2
        // turns 30 into 31.
        assertEquals(page.getString(R.string.card_number_error), error("Bakery", "", "1234567890", "411111111111111"))
        // A card number with a valid checksum passes with a postal code.
        assertNull(error("Bakery", "", "1234567890", "4111111111111111"))
        // Card number and postal code may both be empty when a phone number is given.
        assertNull(error("Bakery", "02112345678", "", ""))
    }
}
