/*
 * Fills the family screen: the add-person button opens AddPersonPage, an add-patient button is
 * shown only when the current user hasMoraghebSalamat(), and a row is inflated for every person of
 * AccountManager.shared.currentUser, with overdue checkups first. onThrottledClick does all of
 * this and then chains two tours. The second tour targets the personView field, which is cleared
 * before rebuilding so that createPersonView stores the first row of that build. Each row opens
 * PersonPage with its person passed as JSON.
 */
package app.family.list

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.account.api.AccountManager
import app.model.Person
import app.ui.fragment.ThrottledFragment
import app.util.TourHelper
import app.util2.AppContextHolder
import ir.prividex.android.R
import ir.prividex.android.controller.family.patiatent.AddPatientPage
import ir.prividex.android.controller.family.person.AddPersonPage
import ir.prividex.android.controller.family.person.PersonPage

class FamilyFragment : ThrottledFragment() {
    /**
     * First row inflated in the current build, used as the target of the second tour; it stays
     * null when the family has no people.
     */
    private var personView: View? = null

    override fun loadContent() {
        layoutRes = R.layout.fragment_family
    }

    /**
     * Despite its name, this rebuilds the whole screen, so repeated calls clear and re-add every
     * row rather than appending.
     */
    override fun onThrottledClick() {
        requireView().findViewById<TextView>(R.id.addPersonButton).setOnClickListener {
            activity?.let {
                startActivity(
                    Intent(
                        it,
                        AddPersonPage::class.java
                    )
                )
            }
        }
        // The add-patient button is only ever made visible here; this method never hides it again.
        if (AccountManager.shared.currentUser.hasMoraghebSalamat()) {
            requireView().findViewById<TextView>(R.id.addNewPatientButton).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    activity?.let {
                        startActivity(
                            Intent(
                                it,
                                AddPatientPage::class.java
                            )
                        )
                    }
                }
            }
        }
        // Clearing the rows and resetting personView together let createPersonView pick the first
        // row of this build as the tour target.
        requireView().findViewById<LinearLayout>(R.id.mainLayout).removeAllViews()
        personView = null
        // Two passes order the rows: for people A (not overdue), B (overdue) and C (not overdue)
        // the list reads B, A, C, keeping the original order inside each group.
        for (person in AccountManager.shared.currentUser.people)
            if (person.checkupOverdue)
                requireView().findViewById<LinearLayout>(R.id.mainLayout).addView(createPersonView(person))
        for (person in AccountManager.shared.currentUser.people)
            if (!person.checkupOverdue)
                requireView().findViewById<LinearLayout>(R.id.mainLayout).addView(createPersonView(person))
        TourHelper.showTour(
            activity,
            "add_person",
            requireView().findViewById(R.id.addPersonButton),
            R.string.add_person_tour_guide
        ) {
            // The second tour starts only after the first one completes. Its target is the first
            // row of this build, which is null if no row was built.
            TourHelper.showTour(
                activity,
                "person",
                personView,
                R.string.person_tour_guide
            ) {
            }
        }

    }

    @SuppressLint("InflateParams")
    private fun createPersonView(person: Person): View {
        // The row is inflated with a null parent, so its layout params come from the LinearLayout
        // when it is added; activity!! throws if the fragment is detached.
        val personView =
            (activity!!.getSystemService(AppCompatActivity.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(
                    R.layout.layout_person_item,
                    null
                )

        // Only the first row of a build is kept as the tour target; later rows never replace it.
        if(this.personView == null)
            this.personView = personView

        // Overdue people get a red name; the colour falls back to 0 when AppContextHolder has no
        // activity.
        if (person.checkupOverdue)
            personView.findViewById<TextView>(R.id.nameTextView)
                .setTextColor(AppContextHolder.activity?.resources?.getColor(R.color.red) ?: 0)
        personView.findViewById<TextView>(R.id.nameTextView).text = person.name
        personView.findViewById<TextView>(R.id.healthStateTextView).text = getString(person.healthStateDescription)
        personView.findViewById<TextView>(R.id.healthStateTextView)
            .setTextColor(AppContextHolder.activity?.resources?.getColor(person.healthStateColor) ?: 0)
        personView.findViewById<ImageView>(R.id.healthStateImageView).setImageResource(person.healthStateIcon)


        personView.setOnClickListener {
            val extras = Bundle()
            // The whole person is serialized to a JSON string under the key person and passed to
            // PersonPage.
            extras.putString("person", person.toJson().toString())
            activity?.let {
                startActivity(
                    Intent(
                        it,
                        PersonPage::class.java
                    ).putExtras(
                        extras
                    )
                )
            }
        }

        return personView
    }
}
