/*
 * Runs an optional action and then cancels a dialog when a view is clicked; both kinds do exactly
 * this.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {
    public final int kind;
    /**
     * May be null, in which case the click only cancels the dialog.
     */
    public final Runnable action;
    public final Dialog dialog;

    public DialogDismissListener(int kind, Runnable action, Dialog dialog) {
        this.kind = kind;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                if (action != null) {
                    action.run();
                }
                // Cancel comes after the action, so the action runs while the dialog still shows.
                // If the action throws, cancel is never reached and the dialog stays open.
                dialog.cancel();
                return;
            case 1:
                if (action != null) {
                    action.run();
                }
                dialog.cancel();
                return;
            default:
                throw null;
        }
    }
}
