/*
 * Click handler for the action bar items of EventsPage, chosen by the action code: 0 opens the
 * share page and 2 opens the edit page. Code 1 opens the QR page, or shows a login prompt and
 * opens the login page while registration is incomplete. Each opened page gets the target page's
 * person as a JSON string under the "person" extra.
 */
package ir.prividex.android.controller.family;

import android.content.Intent;
import android.view.View;

import app.account.api.AccountManager;

import ir.prividex.android.R;
import ir.prividex.android.controller.family.person.EditPersonPage;
import ir.prividex.android.controller.family.person.SharePersonPage;
import ir.prividex.android.controller.qr.QRPage;
import ir.prividex.android.controller.user.LoginPage;

import app.util2.ToastUtils;
import app.ui.activity.BaseActivity;

public final class ActionListener implements View.OnClickListener {
    public final int action;
    /**
     * Every branch casts this to EventsPage, so any other object fails on click.
     */
    public final Object target;

    public ActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        if (action != 0) {
            if (action != 1) {
                if (action != 2) {
                    // Codes other than 0, 1 and 2 end in an exception here.
                    throw null;
                }
                BaseActivity page = (EventsPage) this.target;
                Intent intent = new Intent(page, EditPersonPage.class);
                                intent.putExtra("person", ((EventsPage) this.target).person.toJson().toString());
                page.startActivity(intent);
                return;
            }
            // Only the QR action checks registration; share and edit open without it.
            if (!AccountManager.INSTANCE.isRegistrationComplete()) {
                EventsPage page = (EventsPage) this.target;
                ToastUtils.INSTANCE.showToastRes(page, R.string.please_login);
                page.startActivity(new Intent(page, LoginPage.class));
            } else {
                BaseActivity page = (EventsPage) this.target;
                Intent intent = new Intent(page, QRPage.class);
                                intent.putExtra("person", ((EventsPage) this.target).person.toJson().toString());
                page.startActivity(intent);
            }
            return;
        }
        // Reached only for action 0.
        BaseActivity page = (EventsPage) this.target;
        Intent intent = new Intent(page, SharePersonPage.class);
                intent.putExtra("person", ((EventsPage) this.target).person.toJson().toString());
        page.startActivity(intent);
    }
}
