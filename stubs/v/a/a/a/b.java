// Stand-in for the tour overlay library's fade animation (not served by a registry).
package v.a.a.a;

import android.view.View;

public class b implements c {
    @Override
    public void a(View view, long duration) {
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).start();
    }
}
