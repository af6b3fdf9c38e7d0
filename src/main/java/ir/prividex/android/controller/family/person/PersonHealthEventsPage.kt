/*
 * Lists a person's recent health events, passed in as the JSON string extra "person". For each
 * event it inflates a card, adds a row with the event time converted to a Persian date, and, for
 * event data version 2 or later, adds one row per configured health question the event answered.
 * The activity finishes if the intent, its extras, or the Person parsing fails.
 */
package ir.prividex.android.controller.family.person

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.model.AppConfig
import app.model.Person
import com.google.gson.JsonPrimitive
import ir.prividex.android.R
import app.util2.padTwoDigits
import app.util2.parseGmtCalendar
import app.util2.toTehranTime
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import org.json.JSONObject
import java.util.Calendar

class PersonHealthEventsPage : FontScaleActivity() {

    var person = Person()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_person_events)

        val intentObj: Intent? = intent
        // Same outcome for a missing intent and missing extras: the screen closes before any view
        // is touched.
        if (intentObj == null) {
            finish(); return
        }

        val bundle = intentObj.extras
        if (bundle == null) {
            finish(); return
        }

        try {
            val personJsonStr = bundle.getString("person")
            // An extra that is not valid JSON is read as an empty object
            val personJson = try { JSONObject(personJsonStr) } catch (ex: Exception) { JSONObject() }
            person = JsonModel.fromJson(personJson, Person::class.java)
        } catch (ex: Exception) {
            finish(); return
        }

        setTitleRes(R.string.events_history)

        val mainLayout = findViewById<LinearLayout>(R.id.mainLayout)
        // Clears whatever the layout declares inside mainLayout, so only the event cards appear.
        mainLayout.removeAllViews()

        for (event in person.recentHealthEvents) {
            // Inflating with a null parent means the layout parameters on the root of the item
            // layout are not applied.
            val view = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_health_event_item, null)
            // This searches inside the inflated card, so it finds the card's own mainLayout, not
            // the activity's view with the same ID.
            val riskEventLayout = view.findViewById<LinearLayout>(R.id.mainLayout)

            val dateTime = event.createTime
            val dateTimeTextView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_health_item, null)
            // Padding is cleared on both the row and its background view so that rows sit flush
            // inside the card.
            dateTimeTextView.setPadding(0, 0, 0, 0)
            dateTimeTextView.findViewById<LinearLayout>(R.id.backgroundView).setPadding(0, 0, 0, 0)

            // Persian date with the time of day; seconds are shown only when set
            val calendar = dateTime.parseGmtCalendar()
            val dateTimeText = if (calendar != null) {
                val persianDate = calendar.toTehranTime()
                // For example, a time of 14:35:00 ends in "14:35", while 14:35:20 gets ":20"
                // appended by the check below.
                var text = "${persianDate.year}/${persianDate.month + 1}/${persianDate.day} ${calendar.get(Calendar.HOUR_OF_DAY).padTwoDigits()}:${calendar.get(Calendar.MINUTE).padTwoDigits()}"
                if (calendar.get(Calendar.SECOND) != 0) {
                    text = text + ":" + calendar.get(Calendar.SECOND).padTwoDigits()
                }
                text
            } else ""
            // If createTime cannot be parsed, the row shows only the time label with nothing after
            // it.
            dateTimeTextView.findViewById<TextView>(R.id.titleTextView).text =
                "${getString(R.string.time)}: $dateTimeText"
            
            dateTimeTextView.findViewById<ImageView>(R.id.selectImageView).visibility = View.GONE

            riskEventLayout.addView(dateTimeTextView)

            // Answers to the health questions are listed only for data version 2 and later
            run {
                // Version 1, or data without a "version" key, skips this block, so the card holds
                // only the time row.
                if (!event.data.has("version") || (event.data.get("version") as JsonPrimitive).asInt < 2) return@run
                // Rows follow the order of the configured questions, and questions whose tag is
                // absent from the event data get no row.
                for (item in AppConfig.load().healthQuestions.questions) {
                    if (!event.data.has(item.tag)) {
                        continue
                    }
                    val linearLayout = view.findViewById<LinearLayout>(R.id.mainLayout)
                    // The stored answer is an index into the question's options; for example, a
                    // value of 2 shows the title followed by the third option.
                    val value = (event.data.get(item.tag) as JsonPrimitive).asInt

                    val answerView = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_health_item, null)
                    answerView.setPadding(0, 0, 0, 0)
                    answerView.findViewById<LinearLayout>(R.id.backgroundView).setPadding(0, 0, 0, 0)
                    answerView.findViewById<TextView>(R.id.titleTextView).text =
                        "${item.title}: ${item.items[value]}"
                    answerView.findViewById<ImageView>(R.id.selectImageView).visibility = View.GONE

                    // Adds to the same card layout as the time row, below it.
                    linearLayout.addView(answerView)
                }
            }

            // Each card is added to the activity's list only after all its rows are in place.
            mainLayout.addView(view)
        }

    }

}
