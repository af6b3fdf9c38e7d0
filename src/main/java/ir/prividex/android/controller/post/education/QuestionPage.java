/*
 * Screen for sending a question, with a title and a description field and a submit button whose
 * listener is given this activity. Views are looked up by id once and then reused from a map, and
 * a static check reports the first empty field with a toast.
 */
package ir.prividex.android.controller.post.education;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ui.activity.FontScaleActivity;
import app.util2.ToastUtils;

import ir.prividex.android.R;

import java.util.HashMap;

public final class QuestionPage extends FontScaleActivity {

    /**
     * Created lazily on first lookup; maps the boxed resource id to its view.
     */
    public HashMap viewCache;

    @Override
    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        // A null from findViewById is stored too, but reads back as null, so that id is looked up
        // again each call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_question);
        setTitleRes(R.string.send_question);
        ((TextView) _$_findCachedViewById(R.id.submitButton)).setOnClickListener(new SubmitClickListener(this));
    }

    // Shows an error and returns true when the title or the description is empty.
    public static final boolean validateFields(QuestionPage questionPage) {
        EditText titleEditText = (EditText) questionPage._$_findCachedViewById(R.id.titleEditText);
        // The title is checked first, so with both fields empty only the title error shows;
        // whitespace-only text has nonzero length and passes.
        if (titleEditText.getText().toString().length() == 0) {
            ToastUtils.INSTANCE.showToastRes(questionPage, R.string.title_error);
            return true;
        }
        EditText descriptionEditText = (EditText) questionPage._$_findCachedViewById(R.id.descriptionEditText);
        if (descriptionEditText.getText().toString().length() == 0) {
            ToastUtils.INSTANCE.showToastRes(questionPage, R.string.description_error);
            return true;
        }
        return false;
    }
}
