/*
 * Login screen wiring: the risk group choice, the submit button and the phone field each go to a
 * listener that holds this page.
 */
package ir.prividex.android.controller.user

import android.os.Bundle
import app.ui.activity.FontScaleActivity
import app.ui.register.LoginPhoneWatcher
import app.ui.register.LoginSubmitListener
import app.ui.register.RiskGroupClickListener
import core.shared.util.view.TextWatcherAdapter
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_user_login.*

class LoginPage : FontScaleActivity() {
    // -1 until a risk group is chosen; LoginSubmitListener refuses it.
    var riskGroup: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_login)
        setTitleRes(R.string.login_page_title)
        riskGroupTextView.setOnClickListener(RiskGroupClickListener(this))
        submitButton.setOnClickListener(LoginSubmitListener(this))
        // The phone watcher runs after every edit of the number.
        phoneNumberEditText.addTextChangedListener(TextWatcherAdapter(LoginPhoneWatcher(this)))
    }
}
