// Stand-in for the tour overlay library's view target (not served by a registry): the view the tour points at.
package v.a.a.a.k;

import android.view.View;

public class b {
    public final View a;

    public b(View view) {
        a = view;
    }
}
