/*
 * Describes an activity-reach goal: its type, its name, the activity class it targets, the
 * activity funnel it requires and its optional view conditions.
 */
package app.analytics.goal

internal class ActivityReachGoalData(val goalType: GoalType,
                            override val name: String,
                            override val activityClassName: String,
                            val activityFunnel: List<String>,
                            var viewGoalDataList: List<ViewGoalData>?) : GoalData() {
    /**
     * Equality uses only the name and accepts any GoalData. For example, a button goal named
     * "signup" equals an activity goal named "signup".
     */
    override fun equals(other: Any?): Boolean {
        return other is GoalData && name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "ActivityReachGoalData(goalType=$goalType, name=$name, activityClassName=$activityClassName, " +
                "activityFunnel=$activityFunnel, viewGoalDataList=$viewGoalDataList)"
    }
}
