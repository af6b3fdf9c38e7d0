/*
 * Lists the goal kinds, with snake-case Moshi names. For example, toString turns ACTIVITY_REACH
 * into "activity_reach".
 */
package app.analytics.goal

import com.squareup.moshi.Json

internal enum class GoalType {
    @Json(name = "activity_reach") ACTIVITY_REACH,
    @Json(name = "fragment_reach") FRAGMENT_REACH,
    @Json(name = "button_click") BUTTON_CLICK;

    override fun toString(): String {
        return super.toString().toLowerCase()
    }
}
