/*
 * Receives notice when a NotificationError reveal begins and when it ends.
 */
package reveal;

public interface RevealListener {
    void onRevealEnd(NotificationError snackbar);

    void onRevealStart(NotificationError snackbar);
}
