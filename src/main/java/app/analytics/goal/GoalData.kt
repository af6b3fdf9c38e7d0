/*
 * Base for goal definitions, exposing each goal's name and its activity class name.
 */
package app.analytics.goal

internal abstract class GoalData {
    abstract val name: String
    abstract val activityClassName: String
}
