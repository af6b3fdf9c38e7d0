/*
 * Checks a fragment-reach goal against the fragment funnel stored under a given key in
 * FunnelRegistry.fragmentFunnels. FragmentGoalCheck makes the checks in this order: view
 * conditions, then whether a funnel exists for the key, then whether the funnels match. A failed
 * condition or mismatch yields a completed Completable, while a missing funnel yields an error. On
 * success, a lazy Completable sends a message with both the activity funnel and that fragment
 * funnel.
 */
package app.analytics.goal

import app.session.SessionIdProvider
import app.core.log.LogManager
import app.post.DeliveryTime
import app.post.PostOffice
import app.util2.ActivityUtils
import co.brimevio.plus.analytics.AnalyticsException
import co.brimevio.plus.analytics.messages.upstream.GoalReachedMessage
import io.reactivex.Completable
import java.util.concurrent.Callable

internal class FragmentGoalReporter(val postOffice: PostOffice,
                                    val sessionIdProvider: SessionIdProvider) {
    class FragmentGoalCheck(val reporter: FragmentGoalReporter,
                            val goal: FragmentReachGoalData,
                            val key: String): Callable<Completable> {
        override fun call(): Completable {
            var complete = Completable.complete()

            if (!ActivityUtils.viewGoalsMatch(goal.viewGoalDataList)) {
                return complete
            }
            // An absent key is reported as an AnalyticsException carrying the key, rather than
            // being treated as a silent mismatch.
            if (FunnelRegistry.fragmentFunnels[key] == null) {
                return Completable.error(AnalyticsException("Getting fragmentReachGoal fragment's funnel failed. The value is null",
                        "Key" to key))
            }
            // The lookup is repeated here; the preceding check ensured it was non-null at call
            // time.
            if (!ActivityUtils.funnelMatches(goal.fragmentFunnel, FunnelRegistry.fragmentFunnels[key])) {
                return complete
            }

            return Completable.fromCallable {
                val viewsReq = ActivityUtils.viewGoalValues(goal.viewGoalDataList)
                val viewActions = ActivityUtils.viewGoals(goal.viewGoalDataList)
                // The funnels are read when the Completable is subscribed, not when call() ran.
                val fragmentReachGoalByLifecycle = GoalReachedMessage(reporter.sessionIdProvider.getSessionId2(),
                        GoalType.FRAGMENT_REACH,
                        goal.name,
                        viewsReq,
                        viewActions,
                        FunnelRegistry.activityFunnel,
                        FunnelRegistry.fragmentFunnels[key]!!)

                LogManager.ErrorReporter.info(
                        "Analytics",
                        "Goal",
                        "Fragment goal has been reached",
                        "Session Id" to reporter.sessionIdProvider.getSessionId2()
                )
                reporter.postOffice.sendMessage(fragmentReachGoalByLifecycle,
                        DeliveryTime.SOON)
            }
        }
    }

}
