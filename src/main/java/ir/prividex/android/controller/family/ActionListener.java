package ir.prividex.android.controller.family;

import android.view.View;

import app.client.android.data.repository.family.FamilyRepository;

import ir.prividex.android.R;
import ir.prividex.android.controller.family.person.EditPersonPage;
import ir.prividex.android.controller.family.person.SharePersonPage;
import ir.prividex.android.controller.qr.QRPage;
import ir.prividex.android.controller.user.LoginPage;

import kit.android.common.Toasts;
import kit.android.common.ui.page.BaseActivity;

/**
 * Click handler for EventsPage toolbar actions: 0 shares, 1 opens the QR page, 2 edits. The target
 * must be an EventsPage or the cast fails.
 */
public final class ActionListener implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ActionListener(int action, Object target) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int i = this.action;
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    // Any other action code throws a NullPointerException.
                    throw null;
                }
                BaseActivity page = (EventsPage) this.target;
                BaseActivity.Extras extras = new BaseActivity.Extras();
                // The person is read at click time, so the current one after a reload is sent.
                String s = ((EventsPage) this.target).person.toJsonForm().toString();
                extras.put("person", s);
                page.startPage(EditPersonPage.class, extras);
                return;
            }
            // The QR page needs a login; without one, a toast is shown and the login page opens.
            if (!FamilyRepository.INSTANCE.isLoggedIn()) {
                EventsPage page = (EventsPage) this.target;
                Toasts toasts = Toasts.INSTANCE;
                Toasts.show(page, R.string.please_login);
                ((EventsPage) this.target).openPage(LoginPage.class);
            } else {
                BaseActivity page = (EventsPage) this.target;
                BaseActivity.Extras extras = new BaseActivity.Extras();
                String s = ((EventsPage) this.target).person.toJsonForm().toString();
                extras.put("person", s);
                page.startPage(QRPage.class, extras);
            }
            return;
        }
        BaseActivity page = (EventsPage) this.target;
        BaseActivity.Extras extras = new BaseActivity.Extras();
        String s = ((EventsPage) this.target).person.toJsonForm().toString();
        extras.put("person", s);
        page.startPage(SharePersonPage.class, extras);
    }
}
