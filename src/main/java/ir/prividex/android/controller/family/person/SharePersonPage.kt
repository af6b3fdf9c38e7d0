/*
 * Opens the share screen for the person passed as the JSON string extra "person". After parsing,
 * it sets the title and hands this activity to SharePersonClickListener on the submit button. The
 * activity finishes if parsing fails.
 */
package ir.prividex.android.controller.family.person

import android.os.Bundle
import android.widget.TextView
import app.model.Person
import app.family.listeners.SharePersonClickListener
import ir.prividex.android.R
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import org.json.JSONObject

class SharePersonPage : FontScaleActivity() {

    var person = Person()

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_person)

        try {
            // With no extras, the !! throws inside the try, so the catch finishes the activity.
            val personJsonStr = intent.extras!!.getString("person")
            // An extra that is not valid JSON is read as an empty object
            val personJson = try { JSONObject(personJsonStr) } catch (ex: Exception) { JSONObject() }
            person = JsonModel.fromJson(personJson, Person::class.java)
        } catch (ex: Exception) { finish(); return }

        setTitleRes(R.string.share_person)

        val submitButton = findViewById<TextView>(R.id.submitButton)
        // The listener receives this activity, including the parsed person.
        submitButton.setOnClickListener(
            SharePersonClickListener(
                this
            )
        )


    }

}
