/*
 * Contract for animating a view in or out around a point over a duration, with empty callback
 * marker types.
 */
package reveal;

import android.graphics.Point;
import android.view.View;

public interface RevealAnimator {
    void hide(View view, Point point, long duration, HideCallback hideCallback);

    void show(View view, Point point, long duration, ShowCallback showCallback);

    public interface HideCallback {
    }

    public interface ShowCallback {
    }
}
