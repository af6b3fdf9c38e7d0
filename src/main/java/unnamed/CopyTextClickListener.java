package unnamed;

import app.map.MapFragment;
import app.map.NoopRunnableThree;
import app.map.NoopRunnableTwo;
import app.util2.DialogUtils;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

/**
 * Click handler for a MapFragment that shows the text in a confirm dialog. Kind 0 passes
 * NoopRunnableTwo as the dialog action and kind 1 passes NoopRunnableThree.
 */
public final class CopyTextClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object text;

    public CopyTextClickListener(int kind, Object target, Object text) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MapFragment this_with = (MapFragment) this.target;
                DialogUtils dialogUtils = DialogUtils.INSTANCE;
                // With no activity, no dialog is shown.
                FragmentActivity it = this_with.getActivity();
                if (it != null) {
                    boolean hasText = true;
                    // The text must not be null, since length() is called on it directly. An empty
                    // string shows nothing.
                    if (((String) this.text).length() <= 0) {
                        hasText = false;
                    }
                    if (hasText) {
                        dialogUtils.showConfirmDialog(it, (String) this.text, NoopRunnableTwo.INSTANCE);
                        return;
                    }
                    return;
                }
                return;
            case 1:
                MapFragment this_with2 = (MapFragment) this.target;
                DialogUtils dialogUtils2 = DialogUtils.INSTANCE;
                FragmentActivity it2 = this_with2.getActivity();
                if (it2 != null) {
                    boolean hasText2 = true;
                    if (((String) this.text).length() <= 0) {
                        hasText2 = false;
                    }
                    if (hasText2) {
                        dialogUtils2.showConfirmDialog(it2, (String) this.text, NoopRunnableThree.INSTANCE);
                        return;
                    }
                    return;
                }
                return;
            default:
                throw null;
        }
    }
}
