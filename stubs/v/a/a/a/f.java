// Stand-in for the showcase/tour overlay library (not served by a registry), under the shortened names TourHelper
// uses: f = the showcase view. It covers the activity with a mask that leaves the target's circle clear, shows the
// message with an OK button, and calls its listeners when shown and when dismissed.
package v.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class f extends FrameLayout {
    /** target, shape, shape padding, animation factory, no-reveal flag, listeners */
    public v.a.a.a.k.b k;
    public v.a.a.a.j.a_2 l;
    public int q = 10;
    public c F;
    public boolean H;
    public List<e> M = new ArrayList<>();

    private final TextView content;
    private final TextView dismiss;
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private long delay;
    private long fadeDuration;
    private boolean dismissed;

    public f(Context context) {
        super(context);
        setWillNotDraw(false);
        setClickable(true);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 48, 48, 96);
        content = new TextView(context);
        dismiss = new TextView(context);
        dismiss.setPadding(0, 32, 0, 0);
        dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                i();
            }
        });
        box.addView(content);
        box.addView(dismiss);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** mask colour, message colour, button colour, show delay, fade duration, button text, message */
    public static void a(f s, int color) { s.maskPaint.setColor(color); }
    public static void b(f s, int color) { s.content.setTextColor(color); }
    public static void c(f s, int color) { s.dismiss.setTextColor(color); }
    public static void d(f s, long delay) { s.delay = delay; }
    public static void e(f s, long duration) { s.fadeDuration = duration; }
    public static void g(f s, CharSequence text) { s.dismiss.setText(text); }
    public static void h(f s, CharSequence text) { s.content.setText(text); }

    public void setTarget(v.a.a.a.k.b target) { k = target; }

    public void setShape(v.a.a.a.j.a_2 shape) { l = shape; }

    public void setAnimationFactory(c factory) { F = factory; }

    /** Shows the overlay on the activity's window after the delay. */
    public boolean n(final Activity activity) {
        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || dismissed) return;
                ((ViewGroup) activity.getWindow().getDecorView())
                        .addView(f.this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (F != null) F.a(f.this, fadeDuration);
                for (e listener : new ArrayList<>(M)) listener.a(f.this);
            }
        }, delay);
        // Always true in this stub, whereas the tour library's show returns false when a
        // single-use showcase has already been shown.
        return true;
    }

    /** Dismisses the overlay once and tells the listeners. */
    public void i() {
        if (dismissed) return;
        dismissed = true;
        for (e listener : new ArrayList<>(M)) listener.b(this);
        // Removes the overlay at once in this stub, whereas the tour library first animates it out
        // when animation is on.
        k();
    }

    /** Takes the overlay off the window. */
    public void k() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path mask = new Path();
        if (l != null && k != null) {
            int[] target = new int[2];
            int[] self = new int[2];
            k.a.getLocationInWindow(target);
            getLocationInWindow(self);
            mask.addCircle(target[0] - self[0] + k.a.getWidth() / 2f, target[1] - self[1] + k.a.getHeight() / 2f,
                    Math.max(k.a.getWidth(), k.a.getHeight()) / 2f + l.a, Path.Direction.CW);
        }
        mask.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mask, maskPaint);
    }
}
