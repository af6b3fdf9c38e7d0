/*
 * Maps a kind code to a medical page and starts it from the fragment's activity. The three
 * constants match the values MedicalFragment passes in.
 */
package app.ui.medical

import android.content.Intent
import android.view.View
import ir.prividex.android.controller.medical.medic.MedicRegisterPage
import ir.prividex.android.controller.medical.medic.ReportPatientPage
import ir.prividex.android.controller.medical.test.UpdateTestPage

class MedicalButtonListener(
    private val kind: Int,
    private val fragment: MedicalFragment
) : View.OnClickListener {
    /**
     * The kind passed to the constructor must be one of these values.
     */
    companion object {
        const val ACTION_REPORT_PATIENT = 0
        const val ACTION_MEDIC_REGISTER = 1
        const val ACTION_UPDATE_TEST_RESULT = 2
    }

    override fun onClick(v: View?) {
        // Each branch skips the launch when the fragment has no activity. Any kind other than 0, 1
        // or 2 throws a NullPointerException on click.
        when (this.kind) {
            ACTION_REPORT_PATIENT -> {
                fragment.activity?.let {
                    fragment.startActivity(
                        Intent(
                            it,
                            ReportPatientPage::class.java
                        )
                    )
                }
            }
            ACTION_MEDIC_REGISTER -> {
                fragment.activity?.let {
                    fragment.startActivity(
                        Intent(
                            it,
                            MedicRegisterPage::class.java
                        )
                    )
                }
            }
            ACTION_UPDATE_TEST_RESULT -> {
                fragment.activity?.let {
                    fragment.startActivity(
                        Intent(
                            it,
                            UpdateTestPage::class.java
                        )
                    )
                }
            }
            else -> throw NullPointerException()
        }
    }
}
