/*
 * Turns a click on one of a HomeFragment's person actions into the start of another page. Each
 * branch that starts a page puts the person, as a JSON string, under the "person" extra. It then
 * starts the page for a result through the fragment with request code 0. Nothing starts while the
 * fragment has no activity. Kind 0 first looks the person up again and checks the measurements
 * before choosing between the add-event page and the edit page.
 */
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
 * Click handler for HomeFragment actions. Kind 0 adds a health event, kind 1 opens
 * PersonQRScanPage and kind 2 opens PersonQRPage.
 */
public final class PersonActionClickListener implements View.OnClickListener {
    /**
     * Picks the branch in onClick. It is fixed at construction, and only 0, 1 and 2 are handled.
     */
    public final int kind;
    public final HomeFragment fragment;

    public PersonActionClickListener(int kind, HomeFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                // Fetches the stored person by the id of the fragment's person instead of using
                // the fragment's instance. If no person has that id, the click does nothing.
                Person person = AccountManager.INSTANCE.findPersonById(fragment.person.getId());
                if (person != null) {
                    // A person with no missing measurements goes straight to AddHealthEventPage.
                    // Otherwise the code falls through to the toast and EditPersonPage.
                    if (!person.isMeasurementMissing()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("person", person.toJson().toString());
                        FragmentActivity activity = fragment.getActivity();
                        if (activity != null) {
                            Intent intent = new Intent(activity, AddHealthEventPage.class).putExtras(bundle);
                            Object host = fragment.getHost();
                            // If an activity exists but the fragment has no host, the click throws
                            // IllegalStateException instead of starting the page.
                            if (host == null) {
                                throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                            }
                            fragment.startActivityForResult(intent, 0);
                            return;
                        }
                        return;
                    }
                    // Health info is incomplete: ask the user to fill it in on the edit page first.
                    Context context = fragment.getActivity();
                    // Without an activity the toast is skipped, and the edit page below is skipped
                    // as well, since it checks the activity again.
                    if (context != null) {
                        ToastUtils.INSTANCE.showToast(context, context.getString(R.string.fill_person_health_info));
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("person", person.toJson().toString());
                    // Unlike the add-event branch, this bundle also carries the boolean
                    // health_info set to true.
                    bundle.putBoolean("health_info", true);
                    FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        Intent intent = new Intent(activity, EditPersonPage.class).putExtras(bundle);
                        Object host = fragment.getHost();
                        if (host == null) {
                            throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                        }
                        fragment.startActivityForResult(intent, 0);
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                Bundle bundle = new Bundle();
                // Kinds 1 and 2 serialize fragment.person directly, with no AccountManager lookup,
                // so that person must be non-null here.
                bundle.putString("person", fragment.person.toJson().toString());
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, PersonQRScanPage.class).putExtras(bundle);
                    Object host = fragment.getHost();
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                    }
                    fragment.startActivityForResult(intent, 0);
                    return;
                }
                return;
            }
            case 2: {
                Bundle bundle = new Bundle();
                bundle.putString("person", fragment.person.toJson().toString());
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, PersonQRPage.class).putExtras(bundle);
                    Object host = fragment.getHost();
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                    }
                    fragment.startActivityForResult(intent, 0);
                    return;
                }
                return;
            }
            // Throwing null raises a NullPointerException, so an unknown kind fails on its first
            // click rather than at construction.
            default:
                throw null;
        }
    }
}
