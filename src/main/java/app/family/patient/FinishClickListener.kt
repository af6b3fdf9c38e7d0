/*
 * Click listener that closes the activation page by finishing it, with no other effect.
 */
package app.family.patient

import android.view.View
import ir.prividex.android.controller.family.patiatent.AddPatientActivatePage

class FinishClickListener(private val page: AddPatientActivatePage) : View.OnClickListener {

    override fun onClick(v: View?) {
        page.finish()
    }
}
