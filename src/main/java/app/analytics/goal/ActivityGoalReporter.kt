/*
 * Decides whether an activity-reach goal has been met and, if so, posts a goal-reached message.
 * ActivityGoalCheck is a Callable that yields a Completable. It first checks the goal's view
 * conditions, then compares the goal's activity funnel with the shared
 * FunnelRegistry.activityFunnel. If either check fails, it returns an already-completed
 * Completable. Otherwise it returns a lazy Completable that builds, logs and sends the message
 * through the reporter's PostOffice.
 */
package app.analytics.goal

import app.session.SessionIdProvider
import app.core.log.LogManager
import app.post.DeliveryTime
import app.post.PostOffice
import app.util2.ActivityUtils
import co.brimevio.plus.analytics.messages.upstream.GoalReachedMessage
import io.reactivex.Completable
import java.util.concurrent.Callable

internal class ActivityGoalReporter(val postOffice: PostOffice,
                                    val sessionIdProvider: SessionIdProvider) {
    class ActivityGoalCheck(val reporter: ActivityGoalReporter,
                           val goal: ActivityReachGoalData): Callable<Completable> {
        override fun call(): Completable {
            var complete = Completable.complete()

            if (!ActivityUtils.viewGoalsMatch(goal.viewGoalDataList)) {
                return complete
            }
            // The funnel is compared when call() runs. The funnel put into the message is read
            // again later, when the returned Completable is subscribed.
            if (!ActivityUtils.funnelMatches(goal.activityFunnel, FunnelRegistry.activityFunnel)) {
                return complete
            }

            // Nothing is built or sent until a subscriber arrives, and each subscription sends one
            // message.
            return Completable.fromCallable {
                val viewsReq = ActivityUtils.viewGoalValues(goal.viewGoalDataList)
                val viewActions = ActivityUtils.viewGoals(goal.viewGoalDataList)
                // The last argument is an empty list, because activity goals carry no fragment
                // funnel.
                val activityReachGoalMessage = GoalReachedMessage(reporter.sessionIdProvider.getSessionId2(),
                        GoalType.ACTIVITY_REACH,
                        goal.name,
                        viewsReq,
                        viewActions,
                        FunnelRegistry.activityFunnel,
                        listOf())

                LogManager.ErrorReporter.info(
                        "Analytics",
                        "Goal",
                        "Activity goal has been reached",
                        "Session Id" to reporter.sessionIdProvider.getSessionId2()
                )
                reporter.postOffice.sendMessage(activityReachGoalMessage,
                        DeliveryTime.SOON)
            }
        }
    }

}
