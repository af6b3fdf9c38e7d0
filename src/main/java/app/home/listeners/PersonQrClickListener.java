package app.home.listeners;

import app.model.Person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;

import ir.prividex.android.controller.person.PersonQRPage;
import ir.prividex.android.controller.person.PersonQRScanPage;

/**
 * Click handler for a HomeFragment. Kind 0 opens PersonQRScanPage and kind 1 opens PersonQRPage,
 * each for the given person.
 */
public final class PersonQrClickListener implements View.OnClickListener {
    public final int kind;
    public final Object person;
    public final Object fragment;

    public PersonQrClickListener(int kind, Object person, Object fragment) {
        this.kind = kind;
        this.person = person;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                HomeFragment this_with = (HomeFragment) this.fragment;
                Bundle bundle = new Bundle();
                // The person is passed to the next page as its JSON form, stored as a string under
                // the "person" key.
                String stringify = ((Person) this.person).toJson().toString();
                bundle.putString("person", stringify);
                FragmentActivity it = this_with.getActivity();
                // If the fragment has no activity, the click does nothing.
                if (it != null) {
                    Intent intent = new Intent(it, PersonQRScanPage.class).putExtras(bundle);
                    Object host = this_with.getHost();
                    // An activity without a host is an illegal state and throws. The start goes
                    // through the host with request code 0 and no options bundle.
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + this_with + " not attached to Activity");
                    }
                    this_with.startActivityForResult(intent, 0, null);
                    return;
                }
                return;
            case 1:
                HomeFragment this_with2 = (HomeFragment) this.fragment;
                Bundle bundle2 = new Bundle();
                String stringify2 = ((Person) this.person).toJson().toString();
                bundle2.putString("person", stringify2);
                FragmentActivity it2 = this_with2.getActivity();
                if (it2 != null) {
                    Intent intent2 = new Intent(it2, PersonQRPage.class).putExtras(bundle2);
                    Object host2 = this_with2.getHost();
                    if (host2 == null) {
                        throw new IllegalStateException("Fragment " + this_with2 + " not attached to Activity");
                    }
                    this_with2.startActivityForResult(intent2, 0, null);
                    return;
                }
                return;
            default:
                throw null;
        }
    }
}
