// Stand-in for the tour overlay library's animation factory (not served by a registry): a animates the view in.
package v.a.a.a;

import android.view.View;

public interface c {
    void a(View view, long duration);
}
