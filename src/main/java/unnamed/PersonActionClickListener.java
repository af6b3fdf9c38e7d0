package unnamed;

import app.account.api.AccountManager;
import app.model.Person;
import app.covid.android.ui.family.member.FamilyMemberFragment;
import app.util2.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;

import ir.prividex.android.R;
import ir.prividex.android.controller.event.AddHealthEventPage;
import ir.prividex.android.controller.family.person.EditPersonPage;
import ir.prividex.android.controller.person.PersonQRPage;
import ir.prividex.android.controller.person.PersonQRScanPage;

/**
 * Click handler for FamilyMemberFragment actions. Kind 0 adds a health event, kind 1 opens
 * PersonQRScanPage and kind 2 opens PersonQRPage.
 */
public final class PersonActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object fragment;

    public PersonActionClickListener(int kind, Object fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // Kind 0 looks the person up again by id in AccountManager.shared instead of using
                // the fragment's copy. If no match is found, the click does nothing.
                Person p = AccountManager.shared.findPersonById(((FamilyMemberFragment) this.fragment).person.getId());
                if (p != null) {
                    // Only a person with no missing measurement goes straight to
                    // AddHealthEventPage, and the looked-up record is the one sent.
                    if (!p.isMeasurementMissing()) {
                        FamilyMemberFragment this_with = (FamilyMemberFragment) this.fragment;
                        Bundle bundle = new Bundle();
                        String stringify = p.toJsonForm().toString();
                        bundle.putString("person", stringify);
                        FragmentActivity it2 = this_with.getActivity();
                        // With no activity nothing starts. An activity without a host throws
                        // IllegalStateException, and the start uses request code 0.
                        if (it2 != null) {
                            Intent intent = new Intent(it2, AddHealthEventPage.class).putExtras(bundle);
                            FragmentHostCallback<?> host = this_with.mHost;
                            if (host == null) {
                                throw new IllegalStateException("Fragment " + this_with + " not attached to Activity");
                            }
                            host.onStartActivityFromFragment(this_with, intent, 0, null);
                            return;
                        }
                        return;
                    }
                    // Health info is incomplete: ask the user to fill it in on the edit page first.
                    Context context = ((FamilyMemberFragment) this.fragment).getActivity();
                    // Without an activity the toast is skipped, and the edit page launch below is
                    // skipped for the same reason.
                    if (context != null) {
                        ToastUtils toastUtils = ToastUtils.instance;
                        ToastUtils.showToast(context, context.getString(R.string.fill_person_health_info));
                    }
                    FamilyMemberFragment this_with2 = (FamilyMemberFragment) this.fragment;
                    Bundle bundle2 = new Bundle();
                    String stringify2 = p.toJsonForm().toString();
                    bundle2.putString("person", stringify2);
                    // Only this path adds the "health_info" flag to the extras, next to the
                    // person.
                    bundle2.putBoolean("health_info", true);
                    FragmentActivity it3 = this_with2.getActivity();
                    if (it3 != null) {
                        Intent intent2 = new Intent(it3, EditPersonPage.class).putExtras(bundle2);
                        FragmentHostCallback<?> host2 = this_with2.mHost;
                        if (host2 == null) {
                            throw new IllegalStateException("Fragment " + this_with2 + " not attached to Activity");
                        }
                        host2.onStartActivityFromFragment(this_with2, intent2, 0, null);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                FamilyMemberFragment this_with3 = (FamilyMemberFragment) this.fragment;
                Bundle bundle3 = new Bundle();
                // Kinds 1 and 2 send the fragment's own person without looking it up again. A null
                // person field would throw here.
                String stringify3 = ((FamilyMemberFragment) this.fragment).person.toJsonForm().toString();
                bundle3.putString("person", stringify3);
                FragmentActivity it4 = this_with3.getActivity();
                if (it4 != null) {
                    Intent intent3 = new Intent(it4, PersonQRScanPage.class).putExtras(bundle3);
                    FragmentHostCallback<?> host3 = this_with3.mHost;
                    if (host3 == null) {
                        throw new IllegalStateException("Fragment " + this_with3 + " not attached to Activity");
                    }
                    host3.onStartActivityFromFragment(this_with3, intent3, 0, null);
                    return;
                }
                return;
            case 2:
                FamilyMemberFragment this_with4 = (FamilyMemberFragment) this.fragment;
                Bundle bundle4 = new Bundle();
                String stringify4 = ((FamilyMemberFragment) this.fragment).person.toJsonForm().toString();
                bundle4.putString("person", stringify4);
                FragmentActivity it5 = this_with4.getActivity();
                if (it5 != null) {
                    Intent intent4 = new Intent(it5, PersonQRPage.class).putExtras(bundle4);
                    FragmentHostCallback<?> host4 = this_with4.mHost;
                    if (host4 == null) {
                        throw new IllegalStateException("Fragment " + this_with4 + " not attached to Activity");
                    }
                    host4.onStartActivityFromFragment(this_with4, intent4, 0, null);
                    return;
                }
                return;
            default:
                throw null;
        }
    }
}
