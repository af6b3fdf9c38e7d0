/*
 * Turns an icon name into a drawable resource id in the app's own package. It tries the name as
 * given first, then a prefixed form with underscores.
 */
package app.notification.sound.icon

import android.content.Context

object IconResolver {
    fun resolveIconResource(context: Context, iconResName: String?): Int {
        // A null, empty or blank name returns 0 without any lookup.
        if (iconResName.isNullOrEmpty() || iconResName.isBlank()) return 0

        val assumedFullPath = context.resources.getIdentifier(
            iconResName, "drawable", context.packageName
        )
        // getIdentifier returns 0 when nothing matches.
        if (assumedFullPath > 0) return assumedFullPath

        // "bell-ring icon" becomes "brimevio_ic_bell_ring_icon". Still 0 if neither lookup finds it.
        val pushedName = iconResName.replace(Regex("[- ]"), "_").let {
            val prefix = "brimevio_ic_"
            "$prefix$it"
        }
        return context.resources.getIdentifier(pushedName, "drawable", context.packageName)
    }
}
