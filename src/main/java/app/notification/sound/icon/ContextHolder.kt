/*
 * Wraps an Android Context in a class with no other members.
 */
package app.notification.sound.icon

import android.content.Context

internal class ContextHolder(val context: Context) {
}
