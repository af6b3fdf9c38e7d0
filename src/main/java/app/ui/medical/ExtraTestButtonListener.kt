/*
 * Opens SubmitTestPage for one configured rapid-test button, passing its id and title as the "id"
 * and "title" extras. A click does nothing while the fragment has no activity.
 */
package app.ui.medical

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.model.PermissionHint
import ir.prividex.android.controller.medical.test.SubmitTestPage

class ExtraTestButtonListener(
    private val fragment: MedicalFragment,
    private val button: PermissionHint
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val bundle = Bundle()
        bundle.putString("id", button.id)
        bundle.putString("title", button.title)
        fragment.activity?.let {
            fragment.startActivity(
                Intent(
                    it,
                    SubmitTestPage::class.java
                ).putExtras(bundle)
            )
        }
    }
}
