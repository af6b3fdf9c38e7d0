/*
 * Wraps one Android Context in an object whose only member is that context.
 */
package app.component

import android.content.Context

internal class ContextHolder(val context: Context)
