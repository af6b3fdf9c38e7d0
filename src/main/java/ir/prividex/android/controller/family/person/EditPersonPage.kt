/*
 * Edits an existing person. onCreate reads the person from the JSON string extra "person", fills
 * the name, ID, phone, risk-group, height and weight fields, and then hands this activity to the
 * risk-group and submit listeners. parseHeight and getWeight read the numeric fields back as ints,
 * and riskGroup and healthInfoOnly hold state those listeners can use. If the extras are missing
 * or cannot be parsed into a Person, the activity finishes before any view is filled.
 */
package ir.prividex.android.controller.family.person

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.model.Person
import app.family.listeners.EditPersonRiskGroupListener
import app.family.listeners.EditPersonSubmitListener
import ir.prividex.android.R
import app.util2.AppContextHolder
import app.util2.TextNormalizer
import app.network.JsonModel
import app.ui.EditTextUtils
import app.ui.activity.FontScaleActivity
import org.json.JSONObject

class EditPersonPage : FontScaleActivity() {

    /**
     * Copied from person.riskGroup in onCreate and used as an index into the risk_group_types
     * string array.
     */
    var riskGroup = -1

    /**
     * When true, onCreate hides personInfoLayout, so only the risk-group, height and weight fields
     * stay visible.
     */
    var healthInfoOnly = false

    var person = Person()

    companion object {
        const val DEFAULT_VALUE = 0
    }

    /**
     * The text is normalized before toInt. An empty field gives 0, and any exception, such as
     * non-numeric text, is swallowed, so "abc" also gives 0.
     */
    fun parseHeight(): Int {
        var heightVal = 0
        try {
            val heightEditText = findViewById<EditText>(R.id.heightEditText)
            if (heightEditText.text.toString().length > 0) {
                heightVal = TextNormalizer.normalize(heightEditText.text.toString())
                    .toInt()
            }
        } catch (ex: Exception) { }
        return heightVal
    }

    /**
     * Unlike parseHeight there is no try, so text that does not parse as an int throws
     * NumberFormatException to the caller; an empty field gives 0.
     */
    fun getWeight(): Int {
        val weightEditText = findViewById<EditText>(R.id.weightEditText)
        return if (weightEditText.text.toString().length > 0) {
            TextNormalizer.normalize(weightEditText.text.toString()).toInt()
        }
        else 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_person)

        // With no extras there is no person to edit, so the screen closes before setTitleRes or
        // any field is set.
        if (intent.extras == null) {
            this.finish()
            return
        }

        try {
            // Safe to use !! after the null check above. The catch around this block finishes the
            // activity if Person cannot be built from the JSON.
            val personJsonStr = intent.extras!!.getString("person")
            // An extra that is not valid JSON is read as an empty object
            val personJson = try { JSONObject(personJsonStr) } catch (ex: Exception) { JSONObject() }
            person = JsonModel.fromJson(personJson, Person::class.java)
            riskGroup = person.riskGroup
            // A missing "health_info" flag reads as false.
            healthInfoOnly = intent.extras?.getBoolean("health_info") ?: false
        } catch (ex: Exception) { finish(); return }

        setTitleRes(R.string.edit_person)

        val nameEditText = findViewById<EditText>(R.id.nameEditText)
        EditTextUtils.setTextAtEnd(nameEditText, person.name)

        val nationalIdEditText = findViewById<EditText>(R.id.nationalIdEditText)
        EditTextUtils.setTextAtEnd(nationalIdEditText, person.nationalId)

        val phoneNumberEditText = findViewById<EditText>(R.id.phoneNumberEditText)
        EditTextUtils.setTextAtEnd(phoneNumberEditText, person.phoneNumber)

        val riskGroupTextView = findViewById<TextView>(R.id.riskGroupTextView)
        val context = AppContextHolder.context
        // When AppContextHolder has no context the list is empty; a risk group outside it leaves the
        // field empty.
        val riskGroups = if (context == null) {
            ArrayList<String>()
        } else {
            context.resources.getStringArray(R.array.risk_group_types).toCollection(ArrayList())
        }
        riskGroupTextView.setText(riskGroups.getOrNull(riskGroup))

        // A height of 0 is treated as unset and the field stays empty; parseHeight then reads that
        // empty field back as 0.
        if (person.height != 0) {
            val heightEditText = findViewById<EditText>(R.id.heightEditText)
            EditTextUtils.setTextAtEnd(heightEditText, person.height.toString())

        }

        // Weight follows the same rule: 0 leaves the field empty, which getWeight reads back as 0.
        if (person.weight != 0) {
            val weightEditText = findViewById<EditText>(R.id.weightEditText)
            EditTextUtils.setTextAtEnd(weightEditText, person.weight.toString())
        }

        val riskGroupButton = findViewById<LinearLayout>(R.id.riskGroupButton)
        riskGroupButton.setOnClickListener(
            EditPersonRiskGroupListener(
                this
            )
        )

        // This only changes visibility; the name, ID and phone fields are still filled above.
        if (healthInfoOnly) {
            val personInfoLayout: LinearLayout = findViewById(R.id.personInfoLayout)
            personInfoLayout.visibility = View.GONE
        }

        val submitButton = findViewById<TextView>(R.id.submitButton)
        submitButton.setOnClickListener(
            EditPersonSubmitListener(
                this
            )
        )


    }

}
