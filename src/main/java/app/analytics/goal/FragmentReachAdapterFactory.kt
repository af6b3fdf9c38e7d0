/*
 * Supplies Moshi with a JSON adapter for FragmentReachGoal, constructing
 * FragmentReachGoalJsonAdapter from the given Moshi on each call.
 */
package app.analytics.goal

import co.brimevio.plus.analytics.goal.FragmentReachGoal
import co.brimevio.plus.analytics.goal.FragmentReachGoalJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

@Suppress
private object FragmentReachAdapterFactory : (Moshi) -> JsonAdapter<FragmentReachGoal> {
    override fun invoke(p1: Moshi): JsonAdapter<FragmentReachGoal> {
        return FragmentReachGoalJsonAdapter(p1)
    }
}
