/*
 * Runs circular reveal animations on a view from a given center point. Show grows the clip circle
 * and makes a view visible as the animation starts. Hide shrinks it and makes a view invisible
 * when it ends. The callback interfaces are empty, so the listeners cast them to
 * NotificationError.HideHandler and ShowHandler and act on the views those hold. Any other
 * callback type fails with ClassCastException.
 */
package reveal;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

public class CircularRevealAnimator implements RevealAnimator {

    public CircularRevealAnimator() {
        new AccelerateDecelerateInterpolator();
    }

    /**
     * createCircularReveal exists from API 21 on, so this must only run there. For a 300 by 200
     * view the circle starts at radius 300 and shrinks to 0 over duration milliseconds.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void hide(final View view, final Point point, long duration, final HideCallback hideCallback) {
        // Shrinks from the larger of the view's width and height down to zero.
        Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(view, point.x, point.y, (float) (view.getWidth() > view.getHeight() ? view.getWidth() : view.getHeight()), 0.0f);
        createCircularReveal.setDuration(duration).addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The view hidden is the one the handler holds, not the view parameter. It is set
                // INVISIBLE only at the end so it stays drawn while the circle shrinks, and
                // onHidden follows once it is invisible.
                NotificationError.HideHandler hideHandler = (NotificationError.HideHandler) hideCallback;
                hideHandler.this$0.setVisibility(View.INVISIBLE);
                hideHandler.this$0.onHidden();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }
        });
        createCircularReveal.start();
    }

    /**
     * For a 300 by 200 view the circle grows from radius 0 to 300. This also needs API 21.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void show(final View view, final Point point, long duration, final ShowCallback showCallback) {
        // Grows from zero up to the larger of the view's width and height.
        Animator createCircularReveal = ViewAnimationUtils.createCircularReveal(view, point.x, point.y, 0.0f, (float) (view.getWidth() > view.getHeight() ? view.getWidth() : view.getHeight()));
        createCircularReveal.setDuration(duration).addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility is set at the start so the growing circle is drawn. The handler's
                // notification is made visible, and NotificationError.notifyShown runs at once,
                // before the animation finishes.
                ShowHandler showHandler = (ShowHandler) showCallback;
                showHandler.notification.setVisibility(View.VISIBLE);
                NotificationError.notifyShown(showHandler.notification);
            }
        });
        createCircularReveal.start();
    }
}
