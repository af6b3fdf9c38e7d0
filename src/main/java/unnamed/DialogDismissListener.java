package unnamed;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that runs an optional action and then cancels the dialog. Both kinds do the same
 * thing.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final int kind;
    public final Object action;
    public final Object dialog;

    public DialogDismissListener(int kind, Object action, Object dialog) {
        this.kind = kind;
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The action may be null. The dialog is cancelled either way, after the action has
                // run.
                Runnable it = (Runnable) this.action;
                if (it != null) {
                    it.run();
                }
                ((Dialog) this.dialog).cancel();
                return;
            case 1:
                Runnable it2 = (Runnable) this.action;
                if (it2 != null) {
                    it2.run();
                }
                ((Dialog) this.dialog).cancel();
                return;
            default:
                throw null;
        }
    }
}
