/*
 * Bundles a post office and a goal manager so that two message handlers can reach the goal store.
 * The new-goal handler saves every goal in the message, then resets and increments those same
 * goals, and finally runs the store updater. The remove handler runs the store remover for the
 * named goals. Both work on the cpu scheduler and subscribe through subscribeAndLog with the
 * "Goal" tag.
 */
package app.goal

import co.brimevio.plus.analytics.messages.downstream.NewGoalMessage
import co.brimevio.plus.analytics.messages.downstream.RemoveGoalMessage
import io.reactivex.Completable
import io.reactivex.Observable
import app.analytics.goal.GoalStore
import app.analytics.goal.ReachGoalManager
import sdk.push.core.messaging.PostOffice
import sdk.push.core.tasks.Schedulers
import sdk.util.rx.subscribeAndLog

internal class GoalDependencies(
        val postOffice: PostOffice,
        val goalManager: ReachGoalManager) {

    class NewGoalHandler(private val dependencies: GoalDependencies) : (NewGoalMessage) -> Unit {
        override fun invoke(message: NewGoalMessage) {
            // The three lists are joined in order first, second, third, and duplicates are kept.
            val goals = message.firstGoals + message.secondGoals + message.thirdGoals
            dependencies.goalManager.store.let {
                Observable.fromIterable(goals)
                        .observeOn(Schedulers.cpu)
                        .subscribeOn(Schedulers.cpu)
                        .doOnNext(GoalStore.GoalStoreSaver(it))
                        .ignoreElements()
                        .andThen(it.reset(goals))
                        .andThen(it.incrementAll(goals))
                        .doOnComplete(GoalStore.GoalStoreUpdater(it))
                        .subscribeAndLog(arrayOf("Goal"), null)
            }
        }
    }

    class RemoveGoalHandler(private val deps: GoalDependencies) : (RemoveGoalMessage) -> Unit {
        override fun invoke(msg: RemoveGoalMessage) {
            deps.goalManager.store
                    .let {
                        // The remover runs only when the subscription starts, on the cpu
                        // scheduler.
                        Completable.fromCallable(GoalStore.GoalStoreRemover(it, msg.goalNames))
                                .subscribeOn(Schedulers.cpu)
                                .observeOn(Schedulers.cpu)
                                .subscribeAndLog(arrayOf("Goal"), null)
                    }
        }
    }
}
