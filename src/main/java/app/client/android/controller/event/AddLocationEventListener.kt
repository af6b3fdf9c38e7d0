/*
 * Click handler that starts the location page for a result, with AddEventPage's person as JSON.
 */
package app.client.android.controller.event

import android.content.Intent
import android.view.View
import ir.prividex.android.controller.event.AddEventPage
import ir.prividex.android.controller.event.AddLocationEventPage

/** Opens AddLocationEventPage for the page's person. */
class AddLocationEventListener(private val page: AddEventPage) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intent = Intent(page, AddLocationEventPage::class.java)
        intent.putExtra("person", page.person.toJson().toString())
        // Request code 0, as for the health page; the result returns to AddEventPage.
        page.startActivityForResult(intent, 0)
    }
}
