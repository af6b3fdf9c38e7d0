/*
 * Describes a fragment-reach goal: its type, its name, its activity class, optional fragment info,
 * the required fragment funnel and optional view conditions.
 */
package app.analytics.goal

import app.analytics.flow.GoalFragmentInfo

internal class FragmentReachGoalData(val goalType: GoalType,
                            override val name: String,
                            override val activityClassName: String,
                            val goalFragmentInfo: GoalFragmentInfo?,
                            val fragmentFunnel: List<String>,
                            var viewGoalDataList: List<ViewGoalData>?) : GoalData() {
    /**
     * Two goals are equal when their names match, whatever their GoalData subclass. For example, a
     * fragment goal "checkout" equals an activity goal "checkout", and hashCode follows the name
     * alone.
     */
    override fun equals(other: Any?): Boolean {
        return other is GoalData && name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "FragmentReachGoalData(goalType=$goalType, name=$name, activityClassName=$activityClassName, " +
                "goalFragmentInfo=$goalFragmentInfo, fragmentFunnel=$fragmentFunnel, viewGoalDataList=$viewGoalDataList)"
    }
}
