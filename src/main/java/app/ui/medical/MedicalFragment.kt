/*
 * Builds the medical tab from the current user's role and permissions. onResume calls
 * onThrottledClick each time, so the whole button set is rebuilt whenever the screen returns.
 * Medics get report-patient and everyone else gets medic-register. Rapid-test rows from AppConfig
 * are re-inflated for the permissions the user holds, and the update-result button follows its own
 * permission. loadContent only sets the layout.
 */
package app.ui.medical

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.model.AppConfig
import app.ui.fragment.ThrottledFragment
import ir.prividex.android.R

class MedicalFragment : ThrottledFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        // Runs before super.onResume, and requireView throws if the view has not been created yet.
        onThrottledClick()
        super.onResume()
    }

    override fun onThrottledClick() {
        // Exactly one of the two buttons ends up visible, and only that one gets a listener.
        if (AccountManager.shared.currentUser.isMedic()) {
            requireView().findViewById<TextView>(R.id.medicRegisterButton).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.reportPatientButton).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.reportPatientButton).setOnClickListener(
                MedicalButtonListener(
                    MedicalButtonListener.ACTION_REPORT_PATIENT,
                    this
                )
            )

        } else {
            requireView().findViewById<TextView>(R.id.reportPatientButton).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.medicRegisterButton).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.medicRegisterButton).setOnClickListener(
                MedicalButtonListener(
                    MedicalButtonListener.ACTION_MEDIC_REGISTER,
                    this
                )
            )
        }

        // Rebuild the rapid test buttons the current user is allowed to see
        requireView().findViewById<LinearLayout>(R.id.rapidTestButtons).removeAllViews()
        // If three buttons are configured and the user matches the showOnPermission of two, two
        // rows are added. Clearing the container first keeps repeated resumes from duplicating
        // rows.
        for (button in AppConfig.load().rapidTestButtons.extraButtons) {
            if (AccountManager.shared.currentUser.hasAnyPermission(button.showOnPermission)) {
                val container =
                    requireView().findViewById<LinearLayout>(R.id.rapidTestButtons)
                // The row is inflated with a null parent, so its root layout_ attributes are
                // dropped before addView.
                val layoutInflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val view: View = layoutInflater.inflate(R.layout.layout_rapid_test_button_item, null)

                val textViewButton = view.findViewById<TextView>(R.id.button)
                textViewButton.text = button.title
                // The listener goes on the whole inflated row, not only on its TextView.
                view.setOnClickListener(ExtraTestButtonListener(this, button))
                container.addView(view)


            }
        }

        // AppConfig.load() is called again here rather than reusing the copy read for the loop.
        if (AccountManager.shared.currentUser.hasAnyPermission(AppConfig.load().rapidTestButtons.recordResultButtonOnPermission)) {
            requireView().findViewById<TextView>(R.id.updateTestResultButton).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.updateTestResultButton).setOnClickListener(
                MedicalButtonListener(
                    MedicalButtonListener.ACTION_UPDATE_TEST_RESULT,
                    this
                )
            )
        } else {
            requireView().findViewById<TextView>(R.id.updateTestResultButton).visibility = View.GONE
        }
    }

    override fun loadContent() {
        layoutRes = R.layout.fragment_medical
    }

    /**
     * Left empty. This fragment refreshes in onResume instead.
     */
    override fun onResumeAction() {}


}
