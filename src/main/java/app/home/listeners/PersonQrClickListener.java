/*
 * Starts one of a person's two QR pages from a HomeFragment click: kind 0 opens PersonQRScanPage
 * and kind 1 opens PersonQRPage. The person is sent as JSON under the "person" extra. The page is
 * started for a result with request code 0, through the overload that also takes an options
 * Bundle, passed here as null.
 */
package app.home.listeners;

import app.model.Person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentHostCallback;

import ir.prividex.android.controller.person.PersonQRPage;
import ir.prividex.android.controller.person.PersonQRScanPage;

public final class PersonQrClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Captured at construction, so a later reassignment of the fragment's person is not seen here.
     * It must be non-null when clicked.
     */
    public final Person person;
    public final HomeFragment fragment;

    public PersonQrClickListener(int kind, Person person, HomeFragment fragment) {
        this.kind = kind;
        this.person = person;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                Bundle bundle = new Bundle();
                bundle.putString("person", person.toJson().toString());
                FragmentActivity activity = fragment.getActivity();
                // Without an activity the click is ignored. With an activity but no host, it
                // throws IllegalStateException.
                if (activity != null) {
                    Intent intent = new Intent(activity, PersonQRScanPage.class).putExtras(bundle);
                    Object host = fragment.getHost();
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                    }
                    fragment.startActivityForResult(intent, 0, null);
                    return;
                }
                return;
            }
            case 1: {
                Bundle bundle = new Bundle();
                bundle.putString("person", person.toJson().toString());
                FragmentActivity activity = fragment.getActivity();
                if (activity != null) {
                    Intent intent = new Intent(activity, PersonQRPage.class).putExtras(bundle);
                    Object host = fragment.getHost();
                    if (host == null) {
                        throw new IllegalStateException("Fragment " + fragment + " not attached to Activity");
                    }
                    fragment.startActivityForResult(intent, 0, null);
                    return;
                }
                return;
            }
            // Other kinds throw a NullPointerException. The same two pages are kinds 1 and 2 in
            // PersonActionClickListener.
            default:
                throw null;
        }
    }
}
