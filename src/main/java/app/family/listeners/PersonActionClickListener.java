package app.family.listeners;

import app.account.api.AccountManager;
import app.model.Person;
import app.util2.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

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
                Person p = AccountManager.INSTANCE.findPersonById(((HomeFragment) this.fragment).person.getId());
                if (p != null) {
                    // Only a person with no missing measurement goes straight to
                    // AddHealthEventPage, and the looked-up record is the one sent.
                    if (!p.isMeasurementMissing()) {
                        HomeFragment this_with = (HomeFragment) this.fragment;
                        Bundle bundle = new Bundle();
                        String stringify = p.toJson().toString();
                        bundle.putString("person", stringify);
                        FragmentActivity it2 = this_with.getActivity();
                        // With no activity nothing starts. An activity without a host throws
                        // IllegalStateException, and the start uses request code 0.
                        if (it2 != null) {
                            Intent intent = new Intent(it2, AddHealthEventPage.class).putExtras(bundle);
                            Object host = this_with.getHost();
                            if (host == null) {
                                throw new IllegalStateException("Fragment " + this_with + " not attached to Activity");
                            }
                            this_with.startActivityForResult(intent, 0);
                            return;
                        }
                        return;
                    }
                    // Health info is incomplete: ask the user to fill it in on the edit page first.
                    Context context = ((HomeFragment) this.fragment).getActivity();
                    // Without an activity the toast is skipped, and the edit page launch below is
                    // skipped for the same reason.
                    if (context != null) {
                        ToastUtils toastUtils = ToastUtils.INSTANCE;
                        ToastUtils.INSTANCE.showToast(context, context.getString(R.string.fill_person_health_info));
                    }
                    HomeFragment this_with2 = (HomeFragment) this.fragment;
                    Bundle bundle2 = new Bundle();
                    String stringify2 = p.toJson().toString();
                    bundle2.putString("person", stringify2);
                    // Only this path adds the "health_info" flag to the extras, next to the
                    // person.
                    bundle2.putBoolean("health_info", true);
                    FragmentActivity it3 = this_with2.getActivity();
                    if (it3 != null) {
                        Intent intent2 = new Intent(it3, EditPersonPage.class).putExtras(bundle2);
                        Object host2 = this_with2.getHost();
                        if (host2 == null) {
                            throw new IllegalStateException("Fragment " + this_with2 + " not attached to Activity");
                        }
                        this_with2.startActivityForResult(intent2, 0);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                HomeFragment this_with3 = (HomeFragment) this.fragment;
                Bundle bundle3 = new Bundle();
                // Kinds 1 and 2 send the fragment's own person without looking it up again. A null
                // person field would throw here.
                String stringify3 = ((HomeFragment) this.fragment).person.toJson().toString();
                bundle3.putString("person", stringify3);
                FragmentActivity it4 = this_with3.getActivity();
                if (it4 != null) {
                    Intent intent3 = new Intent(it4, PersonQRScanPage.class).putExtras(bundle3);
                    Object host3 = this_with3.getHost();
                    if (host3 == null) {
                        throw new IllegalStateException("Fragment " + this_with3 + " not attached to Activity");
                    }
                    this_with3.startActivityForResult(intent3, 0);
                    return;
                }
                return;
            case 2:
                HomeFragment this_with4 = (HomeFragment) this.fragment;
                Bundle bundle4 = new Bundle();
                String stringify4 = ((HomeFragment) this.fragment).person.toJson().toString();
                bundle4.putString("person", stringify4);
                FragmentActivity it5 = this_with4.getActivity();
                if (it5 != null) {
                    Intent intent4 = new Intent(it5, PersonQRPage.class).putExtras(bundle4);
                    Object host4 = this_with4.getHost();
                    if (host4 == null) {
                        throw new IllegalStateException("Fragment " + this_with4 + " not attached to Activity");
                    }
                    this_with4.startActivityForResult(intent4, 0);
                    return;
                }
                return;
            default:
                throw null;
        }
    }
}
