/*
 * Checks a button-click goal and, when its view conditions hold, posts a goal-reached message.
 * Unlike the activity and fragment checks, there is no funnel comparison. The message carries
 * empty activity and fragment funnels.
 */
package app.analytics.goal

import app.session.SessionIdProvider
import app.concurrency.Schedulers
import app.core.log.LogManager
import app.post.DeliveryTime
import app.post.PostOffice
import app.util2.ActivityUtils
import co.brimevio.plus.analytics.messages.upstream.GoalReachedMessage
import io.reactivex.Completable

internal class ButtonGoalReporter(val postOffice: PostOffice,
                                  val sessionIdProvider: SessionIdProvider) {

    fun checkButtonGoal(goal: ButtonClickGoalData): Completable {
        // This debug line is written as soon as checkButtonGoal is called, even if the returned
        // Completable is never subscribed.
        LogManager.ErrorReporter.debug(
                "Analytics",
                "Goal",
                "Checking whether button goal has been reached")
        // defer re-runs the view-condition check on each subscription. Because of the subscribeOn
        // call, both the check and the send run on Schedulers.cpuThread.
        return Completable.defer {
            if (!ActivityUtils.viewGoalsMatch(goal.viewGoalDataList))
            {
                return@defer Completable.complete()
            }
            return@defer Completable.fromCallable {
                val viewsReq = ActivityUtils.viewGoalValues(goal.viewGoalDataList)
                val viewActions = ActivityUtils.viewGoals(goal.viewGoalDataList)
                // The two empty lists are the activity and fragment funnels, which a button goal
                // does not report.
                val buttonClickGoalMessage = GoalReachedMessage(sessionIdProvider.getSessionId2(),
                        GoalType.BUTTON_CLICK,
                        goal.name,
                        viewsReq,
                        viewActions,
                        listOf(),
                        listOf())

                LogManager.ErrorReporter.info(
                        "Analytics",
                        "Goal",
                        "Button goal has been reached",
                        "Session Id" to sessionIdProvider.getSessionId2()
                )
                postOffice.sendMessage(buttonClickGoalMessage,
                        DeliveryTime.SOON)
            }
        }.subscribeOn(Schedulers.cpuThread)
    }

}
