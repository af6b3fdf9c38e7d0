/*
 * Supplies Moshi with a JSON adapter for ActivityReachGoal, building a new
 * ActivityReachGoalJsonAdapter from the given Moshi on each invocation.
 */
package app.analytics.goal

import co.brimevio.plus.analytics.goal.ActivityReachGoal
import co.brimevio.plus.analytics.goal.ActivityReachGoalJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

@Suppress
private object ActivityReachAdapterFactory : (Moshi) -> JsonAdapter<ActivityReachGoal> {
    override fun invoke(p1: Moshi): JsonAdapter<ActivityReachGoal> {
        return ActivityReachGoalJsonAdapter(p1)
    }
}
