/*
 * Builds a health questionnaire for one person from the questions in the app config. Each question
 * row shows the person's previously saved answer when one exists. The person arrives as JSON in
 * the "person" extra, and their saved answers come from the event repository. Each question adds
 * an inflated row with its own option click listener. The question tags are recorded in
 * selectedKeys in display order. The save listener is attached only when the config holds a
 * questionnaire with a nonzero version.
 */
package ir.prividex.android.controller.event

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import app.events.sync.EventRepository
import app.model.AppConfig
import app.model.Person
import app.ui.event.HealthEventOptionClickListener
import app.ui.event.HealthEventSaveListener
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_add_health_event.*
import org.json.JSONObject

class AddHealthEventPage : FontScaleActivity() {

    var person: Person = Person()
    var answers = JSONObject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_health_event)
        // Missing extras, or any exception while parsing the person or loading answers, makes
        // successful false and closes the page.
        val successful = try {
            intent.extras?.let {
                val rawPerson = it.getString("person")
                // Text that is not valid JSON becomes an empty object rather than an error, so
                // fromJson still runs.
                person = JsonModel.fromJson(try { JSONObject (rawPerson)} catch (ex: Exception) {JSONObject()},Person::class.java)
                answers = EventRepository.instance.getHealthState(person)
                true
            } ?: false
        } catch (ex: Exception) {false}
        if (!successful) {
            finish()
            return
        }
        setTitleRes(R.string.add_health_event)
        // Clearing the keys and rows keeps both in step with the rows built in this pass only.
        selectedKeys.clear()
        mainLayout.removeAllViews()

        // When the version is 0, no rows are built and the submit button gets no listener.
        if (AppConfig.load().healthQuestions.version != 0) {
            for (item in AppConfig.load().healthQuestions.questions)
                addItemByData(  item.tag, item.title, item.items)

            submitButton.setOnClickListener(HealthEventSaveListener(this))
        }
    }

    var selectedKeys = ArrayList<String>()

    private fun addItemByData(key: String, title: String, choices: ArrayList<String>) {
        selectedKeys.add(key)

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val item = inflater.inflate(R.layout.layout_health_item, null)

        val titleView = item.findViewById<TextView>(R.id.titleTextView)
        titleView.text = "$title:"

        // Saved answers from another questionnaire version are discarded
        if (!answers.has("version") || answers.getInt("version") != AppConfig.load().healthQuestions.version) {
            answers.remove(key)
        }

        if (answers.has(key)) {
            // The saved answer is an index into choices. For example, 1 with choices [No, Yes]
            // shows "Title: Yes".
            val answer = answers.getInt(key)
            titleView.text = "$title: ${choices[answer]}"
        }

        item.setOnClickListener(
            HealthEventOptionClickListener(
                this,
                choices,
                key,
                item,
                title
            )
        )

        mainLayout.addView(item)
    }
}
