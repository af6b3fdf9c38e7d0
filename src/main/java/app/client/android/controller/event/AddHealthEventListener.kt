/*
 * Click handler that passes AddEventPage's person on as a JSON string and starts the health page
 * for a result.
 */
package app.client.android.controller.event

import android.content.Intent
import android.view.View
import ir.prividex.android.controller.event.AddEventPage
import ir.prividex.android.controller.event.AddHealthEventPage

/** Opens AddHealthEventPage for the page's person; its RESULT_OK closes the page too. */
class AddHealthEventListener(private val page: AddEventPage) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(page, AddHealthEventPage::class.java)
        intent.putExtra("person", page.person.toJson().toString())
        // Request code 0 sends the answer back to the page.
        page.startActivityForResult(intent, 0)
    }
}
