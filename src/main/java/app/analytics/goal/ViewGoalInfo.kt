/*
 * Abstract view-based goal: its type, its name, its activity class and its set of ViewGoal
 * conditions.
 */
package app.analytics.goal

import co.brimevio.plus.analytics.goal.ViewGoal

internal abstract class ViewGoalInfo {
    abstract val goalType: GoalType
    abstract val name: String
    abstract val activityClassName: String
    abstract val viewGoals: Set<ViewGoal>
}
