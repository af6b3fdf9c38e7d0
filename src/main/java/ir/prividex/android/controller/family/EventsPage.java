package ir.prividex.android.controller.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.client.android.controller.event.EventsListFragment;
import app.client.android.data.model.Person;
import app.client.android.data.model.PersonResponse;
import app.client.android.data.repository.family.FamilyRepository;

import g.k.a.j_2;
import g.k.a.r;
import g.t.z;

import ir.prividex.android.R;

import java.util.ArrayList;
import java.util.HashMap;

import kit.android.common.Dialogs;
import kit.android.common.network.Callback;
import kit.android.common.network.HttpClient;
import kit.android.common.network.JsonModel;
import kit.android.common.network.Response;
import kit.android.common.ui.page.ToolbarActivity;

import org.json.JSONObject;

public final class EventsPage extends ToolbarActivity {

    public HashMap _$_findViewCache;
    public Person person = new Person();

    @Override
    public View findView(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view != null) {
            return view;
        }
        View foundView = findViewById(i);
        _$_findViewCache.put(i, foundView);
        return foundView;
    }

    /**
     * Reads this.person at call time, so it is run again from onResume after the person is
     * reloaded. Action indexes 0, 1 and 2 select share, QR and edit in ActionListener.
     */
    public final void setupActions() {
        setTitleText(this.person.name);
        addToolbarAction(R.drawable.icon_share_white, new ActionListener(0, this));
        addToolbarAction(R.drawable.icon_qr_white, new ActionListener(1, this));
        addToolbarAction(R.drawable.icon_edit_white, new ActionListener(2, this));
        addToolbarAction(R.drawable.icon_delete_white, new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Dialogs dialogs = Dialogs.INSTANCE;
                EventsPage page = EventsPage.this;
                // Runs only after the user confirms; cancelling sends nothing.
                Runnable onConfirm = new Runnable() {
                    @Override
                    public final void run() {
                        FamilyRepository repository = FamilyRepository.INSTANCE;
                        Person person = EventsPage.this.person;
                        Callback callback = new Callback() {
                            public Activity activity = EventsPage.this;

                            @Override
                            public void onResponse(Response response) {
                                // Only a successful response updates the repository and closes the
                                // page. A failed one leaves the page open, with error display
                                // decided by showsErrors.
                                if (response.isSuccessful()) {
                                    Object o = response.parse(PersonResponse.class);
                                    // A successful response that does not parse is raised as an
                                    // error instead of closing the page.
                                    if (o == null) {
                                        throw new NullPointerException();
                                    }
                                    PersonResponse personResponse = (PersonResponse) o;
                                    FamilyRepository.INSTANCE.applyResponse(personResponse);
                                    EventsPage.this.finish();
                                }
                            }

                            @Override
                            public Activity getActivity() {
                                return activity;
                            }

                            @Override
                            public boolean showsLoading() {
                                return true;
                            }

                            @Override
                            public boolean showsErrors() {
                                return z.a(this);
                            }
                        };
                        HttpClient client = HttpClient.INSTANCE;
                        String url = z.a(FamilyRepository.PERSON_URL, ":id", person.id, false, 4);
                        // The url is built from PERSON_URL and person.id, and the request sends no
                        // body.
                        HttpClient.request$default(client, url, HttpClient.DELETE, (JsonModel) null, HttpClient.DEFAULT_OPTIONS, callback, (ArrayList) null, 32);
                    }
                };
                dialogs.showConfirm(page, R.string.delete_person_title, R.string.delete_person_description, onConfirm, null);
            }
        });
        // begins a transaction on the support fragment manager
        j_2 fragmentManager = f();
        g.k.a.k_2 managerImpl = (g.k.a.k_2) fragmentManager;
        r transaction = new g.k.a.a_2(managerImpl);
        Fragment fragment = new EventsListFragment();
        Bundle bundle = new Bundle();
        // The fragment gets the person under the same "person" key and JSON form that this page
        // reads in onCreate.
        bundle.putString("person", this.person.toJsonForm().toString());
        fragment.e(bundle);
        transaction.a(R.id.mainFrameLayout, fragment);
        transaction.a();
    }

    @Override
    public void onCreate(Bundle bundle) {
        boolean loaded = false;
        super.onCreate(bundle);
        setContentView(R.layout.activity_events);
        try {
            JsonModel.Companion companion = JsonModel.Companion;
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
                this.person = companion.fromJson(json, Person.class);
                loaded = true;
            }
        } catch (Exception e) {
            // a page without a readable person closes below
        }
        // Without extras, or when fromJson fails, the page closes before any toolbar action or
        // fragment is set up.
        if (!loaded) {
            finish();
            return;
        }
        setupActions();
    }

    @Override
    public void onResume() {
        // Picks up changes stored in FamilyRepository while this page was hidden. If the id is no
        // longer found, the old person and toolbar are kept.
        Person found = FamilyRepository.INSTANCE.findPerson(this.person.id);
        if (found != null) {
            this.person = found;
            setupActions();
        }
        super.onResume();
    }
}
