/*
 * Lists the provinces from the saved country summary. onCreate inflates one row per province,
 * showing its name and a line built from its latest patient count and its new-patient count. The
 * main layout is emptied first, so only these generated rows remain.
 */
package ir.prividex.android.controller.patients

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import app.model.CountrySummary
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R

class PatientsPage : FontScaleActivity() {

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_patients)
		setTitleRes(R.string.patients)

		// Remove all layouts
		findViewById<LinearLayout>(R.id.mainLayout).removeAllViews()
		
		val summary = CountrySummary.loadSaved()
		for (province in summary.provinces) {
			val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
			// A null parent means the row's root layout parameters from XML are ignored, and
			// addView later applies defaults.
			val view = inflater.inflate(R.layout.layout_province_item, null)
			
			val nameTextView = view.findViewById<TextView>(R.id.nameTextView)
			nameTextView.text = province.name

			val patientsTextView = view.findViewById<TextView>(R.id.patientsTextView)
			// Both counts are converted to strings first, so the format string receives text
			// arguments.
			patientsTextView.text = getString(R.string.patients_title_total, province.getLatestCount().toString(), province.getNewPatients().toString())

			findViewById<LinearLayout>(R.id.mainLayout).addView(view)
		}
	}
}
