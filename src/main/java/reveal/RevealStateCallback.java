/*
 * Reports a NotificationError's visibility change and whether it was animated.
 */
package reveal;

public interface RevealStateCallback {
    void onStateChanged(NotificationError snackbar, boolean visible, boolean animated);
}
