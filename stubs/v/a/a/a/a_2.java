// Stand-in for the tour overlay library's reveal animation (not served by a registry): a circle that grows from the
// middle of the view.
package v.a.a.a;

import android.view.View;
import android.view.ViewAnimationUtils;

public class a_2 implements c {
    @Override
    public void a(View view, long duration) {
        int w = view.getWidth(), h = view.getHeight();
        // Grows from the middle of the view in this stub, whereas the tour library's reveal starts
        // at the target's point.
        ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, (float) Math.hypot(w, h)).setDuration(duration).start();
    }
}
