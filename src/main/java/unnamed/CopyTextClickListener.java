/*
 * Guards the dialog with two checks made in order: the fragment must have an activity, then the
 * text must be non-empty. Failing either makes the click do nothing.
 */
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
    public final MapFragment target;
    /**
     * Must be non-null, since its length is read on every click that finds an activity.
     */
    public final String text;

    public CopyTextClickListener(int kind, MapFragment target, String text) {
        this.kind = kind;
        this.target = target;
        this.text = text;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FragmentActivity activity = target.getActivity();
                if (activity != null) {
                    // hasText is false only for length 0, so even a single space opens the dialog.
                    boolean hasText = true;
                    if (text.length() <= 0) {
                        hasText = false;
                    }
                    if (hasText) {
                        DialogUtils.INSTANCE.showConfirmDialog(activity, text, NoopRunnableTwo.INSTANCE);
                        return;
                    }
                    return;
                }
                return;
            }
            case 1: {
                FragmentActivity activity = target.getActivity();
                if (activity != null) {
                    boolean hasText = true;
                    if (text.length() <= 0) {
                        hasText = false;
                    }
                    if (hasText) {
                        DialogUtils.INSTANCE.showConfirmDialog(activity, text, NoopRunnableThree.INSTANCE);
                        return;
                    }
                    return;
                }
                return;
            }
            default:
                // Any kind other than 0 or 1 throws a NullPointerException.
                throw null;
        }
    }
}
