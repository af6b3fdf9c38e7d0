/*
 * Describes a button-click goal: its type, its name, its activity class, optional fragment info,
 * the button ID and optional view conditions.
 */
package app.analytics.goal

import app.analytics.flow.GoalFragmentInfo

internal class ButtonClickGoalData(val goalType: GoalType,
                           override val name: String,
                           override val activityClassName: String,
                           val goalFragmentInfo: GoalFragmentInfo?,
                           val buttonID: String,
                           var viewGoalDataList: List<ViewGoalData>?) : GoalData() {
    /**
     * Only the name is compared, and any GoalData subclass is accepted, so goals of different
     * kinds that share a name are equal. hashCode hashes just the name to stay consistent with
     * this.
     */
    override fun equals(other: Any?): Boolean {
        return other is GoalData && name == other.name
    }

    override fun hashCode(): Int {
        return name.hashCode()
    }

    override fun toString(): String {
        return "ButtonClickGoalData(goalType=$goalType, name=$name, activityClassName=$activityClassName, " +
                "goalFragmentInfo=$goalFragmentInfo, buttonID=$buttonID, viewGoalDataList=$viewGoalDataList)"
    }
}
