/*
 * Supplies Moshi with a JSON adapter for ButtonClickGoal, creating a fresh
 * ButtonClickGoalJsonAdapter from the given Moshi on every call.
 */
package app.analytics.goal

import co.brimevio.plus.analytics.goal.ButtonClickGoal
import co.brimevio.plus.analytics.goal.ButtonClickGoalJsonAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

@Suppress
object ButtonClickAdapterFactory : (Moshi) -> JsonAdapter<ButtonClickGoal> {
    override fun invoke(p1: Moshi): JsonAdapter<ButtonClickGoal> {
        return ButtonClickGoalJsonAdapter(p1)
    }
}
