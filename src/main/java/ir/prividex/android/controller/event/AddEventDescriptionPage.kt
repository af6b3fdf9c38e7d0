/*
 * An activity whose intent extras carry the event's inputs. onCreate parses the person, and the
 * submit button then combines the extras with the typed description into one stored event.
 */
package ir.prividex.android.controller.event

import android.app.Activity
import android.os.Bundle
import app.events.sync.EventRepository
import app.events.sync.addEvent
import app.model.Person
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_add_event_description.*
import org.json.JSONObject

/**
 * The last step of a location event: takes the person and the coordinates that
 * AddLocationEventPage picked, asks for a description and stores the event (type 3).
 */
class AddEventDescriptionPage : FontScaleActivity() {

    /**
     * Starts empty and is replaced in onCreate; an unreadable person extra leaves a Person built
     * from an empty object.
     */
    var person = Person()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_event_description)
        val extras = intent.extras
        // Without extras there is nothing to record, so the page closes at once.
        if (extras == null) {
            finish()
            return
        }
        person = JsonModel.fromJson(try { JSONObject(extras.getString("person")) } catch (e: Exception) { JSONObject() }, Person::class.java)
        setTitleRes(R.string.add_event_description)

        submitButton.setOnClickListener {
            val data = JSONObject()
            // the coordinates come only when a location was known
            if (extras.containsKey("latitude")) {
                data.put("latitude", extras.getDouble("latitude"))
                // Read only together with latitude; a missing longitude reads as 0.0.
                data.put("longitude", extras.getDouble("longitude"))
            }
            data.put("description", descriptionEditText.text.toString())
            EventRepository.instance.addEvent(person.id, 3, data)
            // RESULT_OK tells the starting page that the event was stored.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
