/*
 * Screen for choosing which kind of event to add for one person. onCreate rebuilds that person
 * from JSON passed under the "person" extra and closes at once when there are no extras or reading
 * fails. Otherwise it wires three buttons to the health, location and meeting listeners, each
 * given this page. Views are looked up through findView, which caches them by id. When a page
 * started from here returns RESULT_OK, this page closes as well.
 */
package ir.prividex.android.controller.event;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.client.android.controller.event.AddHealthEventListener;
import app.client.android.controller.event.AddLocationEventListener;
import app.client.android.controller.event.AddMeetingEventListener;
import app.model.Person;

import ir.prividex.android.R;

import java.util.HashMap;

import app.network.JsonModel;
import app.ui.activity.FontScaleActivity;

import org.json.JSONObject;

public final class AddEventPage extends FontScaleActivity {

    public HashMap viewCache;
    public Person person = new Person();

    /**
     * Creates the cache on first use. A lookup that found nothing stores null, so the next call
     * for that id searches the layout again.
     */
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

    @Override
    public void onCreate(Bundle bundle) {
        // Becomes true only after fromJson returns; missing extras or any thrown exception leave
        // it false.
        boolean loaded = false;
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_event);
        try {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                String string = extras.getString("person");
                JSONObject json;
                try {
                    json = new JSONObject(string);
                } catch (Exception e) {
                    // An unparsable string yields an empty object, so the page still counts as
                    // loaded unless fromJson itself throws.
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
        // Reached only with a loaded person, so the buttons are never wired on a page that is
        // closing.
        setTitleRes(R.string.add_event);
        ((LinearLayout) findView(R.id.addHealthEventButton)).setOnClickListener(new AddHealthEventListener(this));
        ((LinearLayout) findView(R.id.addLocationEventButton)).setOnClickListener(new AddLocationEventListener(this));
        ((LinearLayout) findView(R.id.addMeetingEventButton)).setOnClickListener(new AddMeetingEventListener(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any child page that reports success also closes this one.
        if (resultCode == RESULT_OK) {
            finish();
        }
    }
}
