/*
 * Records a meeting for AddEventPage's person the moment the button is tapped, with no extra data,
 * and tells the user.
 */
package app.client.android.controller.event

import android.app.Activity
import android.view.View
import app.events.sync.EventRepository
import app.events.sync.addEvent
import app.util2.ToastUtils
import ir.prividex.android.R
import ir.prividex.android.controller.event.AddEventPage
import org.json.JSONObject

/** Stores a meeting event (type 1) of the page's person at this time and closes the page. */
class AddMeetingEventListener(private val page: AddEventPage) : View.OnClickListener {
    override fun onClick(v: View?) {
        EventRepository.instance.addEvent(page.person.id, 1, JSONObject())
        ToastUtils.showToastRes(page, R.string.meeting_event_saved)
        // RESULT_OK is set before finish so the starting page sees that the event was saved.
        page.setResult(Activity.RESULT_OK)
        page.finish()
    }
}
