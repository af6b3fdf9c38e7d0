/*
 * Screen for one person's events. onCreate reads the person from the "person" extra the same way
 * AddEventPage does, closing when that fails, then calls setupActions. setupActions sets the
 * title, adds share, QR, edit and delete items to the action bar, and places an events list
 * fragment built from the same person JSON. onResume looks the person up again by id in
 * AccountManager and, when found, replaces the field and reruns setupActions, so changes made on
 * other pages show here. setupActions can therefore run several times for one page.
 */
package ir.prividex.android.controller.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.client.android.controller.event.EventsListFragment;
import app.model.Person;
import app.model.Family;
import app.account.api.AccountManager;

import app.util2.ActivityUtils;

import ir.prividex.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.util2.DialogUtils;
import app.network.ApiHost;
import app.network.HttpClient;
import app.network.JsonModel;
import app.network.ApiResponse;
import app.ui.activity.FontScaleActivity;

import org.json.JSONObject;

public final class EventsPage extends FontScaleActivity {

    public HashMap viewCache;
    public Person person = new Person();

    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        viewCache.put(id, foundView);
        return foundView;
    }

    public final void setupActions() {
        setTitle(this.person.getName());
        // Codes 0, 1 and 2 select the share, QR and edit branches of ActionListener.
        addActionBarItem(R.drawable.icon_share_white, new ActionListener(0, this));
        addActionBarItem(R.drawable.icon_qr_white, new ActionListener(1, this));
        addActionBarItem(R.drawable.icon_edit_white, new ActionListener(2, this));
        // Delete asks for confirmation first; only the confirm action sends the request, and the
        // dialog gets null as its other callback.
        addActionBarItem(R.drawable.icon_delete_white, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventsPage page = EventsPage.this;
                Runnable onConfirm = new Runnable() {
                    @Override
                    public final void run() {
                        // Read when the user confirms, not when the item was added, so a person
                        // refreshed by onResume in between is the one deleted.
                        Person person = EventsPage.this.person;
                        ApiHost callback = new ApiHost() {
                            public Activity activity = EventsPage.this;

                            @Override
                            public void handleResponse(ApiResponse response) {
                                // The success body is the updated Family, saved to AccountManager
                                // before the page closes; a failed response leaves the page open
                                // and changes nothing here.
                                if (response.isSuccessful()) {
                                    Family family = response.parseBody(Family.class);
                                    if (family == null) {
                                        throw new NullPointerException();
                                    }
                                    AccountManager.INSTANCE.saveUser(family);
                                    EventsPage.this.finish();
                                }
                            }

                            @Override
                            public Activity getActivity() {
                                return activity;
                            }

                            @Override
                            public boolean isLoading() {
                                return true;
                            }

                            @Override
                            public boolean isOnline() {
                                // Passes the callback itself, not the activity, to
                                // ActivityUtils.isValid.
                                return ActivityUtils.INSTANCE.isValid(this);
                            }
                        };
                        // The account's person URL template has its ":id" placeholder replaced by
                        // this person's id. A DELETE with no body, the stored token and an empty
                        // list is then queued.
                        String url = AccountManager.INSTANCE.getPersonUrl().replace(":id", person.getId());
                        HttpClient.Companion.getInstance().enqueue(url, HttpClient.Companion.getDELETE_METHOD(), null, HttpClient.Companion.getToken(), callback, new ArrayList<>());
                    }
                };
                DialogUtils.INSTANCE.buildConfirmDialog(page, getString(R.string.delete_person_title), getString(R.string.delete_person_description), onConfirm, null);
            }
        });
        // begins a transaction on the support fragment manager
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = new EventsListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("person", this.person.toJson().toString());
        fragment.setArguments(bundle);
        // replace removes any fragment already in mainFrameLayout, so each rerun of setupActions
        // swaps in a fresh list rather than stacking one.
        transaction.replace(R.id.mainFrameLayout, fragment);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle bundle) {
        boolean loaded = false;
        super.onCreate(bundle);
        setContentView(R.layout.activity_events);
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String string = extras.getString("person");
                JSONObject json;
                try {
                    json = new JSONObject(string);
                } catch (Exception e) {
                    json = new JSONObject();
                }
                this.person = JsonModel.Companion.fromJson(json, Person.class);
                loaded = true;
            }
        } catch (Exception e) {
            // a page without a readable person closes below
        }
        if (!loaded) {
            finish();
            return;
        }
        setupActions();
    }

    @Override
    public void onResume() {
        // A null result keeps the person read from the intent or an earlier resume and skips the
        // rebuild.
        Person found = AccountManager.INSTANCE.findPersonById(this.person.getId());
        if (found != null) {
            this.person = found;
            setupActions();
        }
        super.onResume();
    }
}
