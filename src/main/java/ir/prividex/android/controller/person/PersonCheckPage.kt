/*
 * Loads the code-check layout, sets its title and passes submit-button clicks to a
 * PersonCheckClickListener that holds this activity.
 */
package ir.prividex.android.controller.person

import android.os.Bundle
import android.widget.TextView
import app.person.PersonCheckClickListener
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R

class PersonCheckPage: FontScaleActivity() {
	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_person_check)
		
		setTitleRes(R.string.check_code)

		findViewById<TextView>(R.id.submitButton).setOnClickListener(PersonCheckClickListener(this))
	}

	companion object {
		internal const val defaultValue = 0
	}
}
