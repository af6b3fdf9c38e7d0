/*
 * Hooks goal tracking into activity and fragment streams through RxJava Function and Consumer
 * classes, each holding the ReachGoalManager whose store and reporters it uses. A mapper receives
 * an Activity or a (SessionFragmentInfo, Fragment) pair and walks the keys of the store's
 * viewGoals or reachGoals map. It keeps the keys that match that screen and turns each into a
 * Completable that refreshes view goals, runs a reach check, or wraps a goal button's click
 * listener. The result is an Observable<Unit> that emits no items and only completes or fails. A
 * paired handler logs any failure with the screen's identifiers before the error travels on
 * downstream.
 */
package app.analytics.goal

import android.app.Activity
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import app.analytics.AppLifecycleListener
import app.analytics.GoalViewMapper
import app.analytics.flow.SessionFragmentInfo
import app.ui.click.ClickListener
import app.core.AppMoshi
import app.core.Schedulers
import app.util.log.LogManager
import app.util2.getClickListener
import app.util2.subscribeWithTags
import co.brimevio.plus.analytics.AnalyticsException
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * The nested mappers reach store, activityReachHandler, fragmentReachHandler and
 * buttonClickHandler through their reachManager reference, so these must be ready before any
 * mapper is applied.
 */
class ReachGoalManager(
    val appLifecycleListener: AppLifecycleListener,
    val activityReachHandler: ActivityGoalReporter,
    val fragmentReachHandler: FragmentGoalReporter,
    val buttonClickHandler: ButtonGoalReporter,
    val store: GoalStore,
    moshi: AppMoshi
) {

    companion object {
        @JvmStatic
        fun getButtonViewData(buttonClickGoalData: ButtonClickGoalData): Single<ViewGoalData> {
            val viewData = ViewGoalData(
                "",
                checkValues = emptyList(),
                checkType = ViewType.TEXT_VIEW,
                buttonId = buttonClickGoalData.buttonId,
                activityName = buttonClickGoalData.activityClassName,
                goalFragmentInfo = buttonClickGoalData.goalFragmentInfo
            )
            return Single.just(viewData)
        }
    }

    /**
     * For an activity, updates every view goal whose key the store's ActivityViewFilter accepts
     * for the activity's simple class name.
     */
    class ActivityViewGoalMapper(private val reachManager: ReachGoalManager) : Function<Activity, Observable<Unit>> {
        override fun apply(activity: Activity): Observable<Unit> {
            // flatMapCompletable subscribes to all per-goal updates at once and merges them. The
            // first failure ends the stream and disposes the rest, and doOnError logs it without
            // swallowing it. toObservable never emits an item, so downstream sees only completion
            // or that error.
            return Observable.fromIterable(reachManager.store.viewGoals.keys)
                .filter(GoalStore.ActivityViewFilter(activity.javaClass.simpleName))
                .flatMapCompletable(ActivityGoalDataMapper(reachManager, activity))
                .doOnError(ActivityViewGoalErrorHandler(activity))
                .toObservable()
        }

        class ActivityViewGoalErrorHandler(private val activity: Activity) : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                // The pairs carried by an AnalyticsException's errors are spread after the
                // activity name. For any other Throwable the safe cast gives null, orEmpty gives
                // an empty array, and only the activity name is logged.
                LogManager.ErrorReporter.error("Session", "Error updating activity viewGoals on activity pause", t,
                    "Activity Name" to activity.javaClass.simpleName, *(t as? AnalyticsException)?.errors.orEmpty())
            }
        }
    }

    /**
     * Same walk as ActivityViewGoalMapper but over reachGoals: matching keys become
     * ActivityReachGoalData, and each has its view goals refreshed before its reach check.
     */
    class ActivityReachMapper(private val reachManager: ReachGoalManager) : Function<Activity, Observable<Unit>> {
        override fun apply(activity: Activity): Observable<Unit> {
            return Observable.fromIterable(reachManager.store.reachGoals.keys)
                .filter(GoalStore.ActivityReachFilter(activity.javaClass.simpleName))
                .map(GoalStore.ToActivityReachGoalData)
                .flatMapCompletable(ActivityGoalReachChecker(reachManager, activity))
                .doOnError(ActivityReachErrorHandler(activity))
                .toObservable()
        }

        class ActivityReachErrorHandler(private val activity: Activity) : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                LogManager.ErrorReporter.error("Goal", "Error handling activityReachGoals on start of a new activity",
                    t, "Activity Name" to activity.javaClass.simpleName, *(t as? AnalyticsException)?.errors.orEmpty())
            }
        }
    }

    /**
     * Fragment counterpart of ActivityViewGoalMapper; keys are matched against the whole
     * SessionFragmentInfo rather than a class name, and updates run against the fragment.
     */
    class FragmentViewGoalMapper(private val reachManager: ReachGoalManager) : Function<Pair<SessionFragmentInfo, Fragment>, Observable<Unit>> {
        override fun apply(pair: Pair<SessionFragmentInfo, Fragment>): Observable<Unit> {
            val (sessionFragmentInfo, fragment) = pair
            return Observable.fromIterable(reachManager.store.viewGoals.keys)
                .filter(GoalStore.FragmentViewFilter(sessionFragmentInfo))
                .flatMapCompletable(FragmentGoalDataMapper(reachManager, fragment))
                .doOnError(FragmentViewGoalPauseErrorHandler(sessionFragmentInfo))
                .toObservable()
        }

        class FragmentViewGoalPauseErrorHandler(private val sessionFragmentInfo: SessionFragmentInfo) : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                // Fragment name, id and activity name are all logged so the failing fragment
                // instance can be told apart from others of the same class.
                LogManager.ErrorReporter.error("Goal", "Error updating fragment viewGoals on fragment pause", t,
                    "Fragment Name" to sessionFragmentInfo.fragmentName,
                    "Fragment Id" to sessionFragmentInfo.fragmentId,
                    "Activity Name" to sessionFragmentInfo.activityName,
                    *(t as? AnalyticsException)?.errors.orEmpty())
            }
        }
    }

    /**
     * Keeps sessionFragmentInfo so FragmentGoalReachChecker can pass its key on to the reach
     * check.
     */
    class FragmentReachMapper(private val reachManager: ReachGoalManager) : Function<Pair<SessionFragmentInfo, Fragment>, Observable<Unit>> {
        override fun apply(pair: Pair<SessionFragmentInfo, Fragment>): Observable<Unit> {
            val (sessionFragmentInfo, fragment) = pair
            return Observable.fromIterable(reachManager.store.reachGoals.keys)
                .filter(GoalStore.FragmentReachFilter(sessionFragmentInfo))
                .map(GoalStore.ToFragmentReachGoalData)
                .flatMapCompletable(FragmentGoalReachChecker(reachManager, fragment, sessionFragmentInfo))
                .doOnError(FragmentReachErrorHandler(sessionFragmentInfo))
                .toObservable()
        }

        class FragmentReachErrorHandler(private val sessionFragmentInfo: SessionFragmentInfo) : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                LogManager.ErrorReporter.error("Goal", "Error handling fragmentReachGoals on start of a new fragment", t,
                    "Fragment Name" to sessionFragmentInfo.fragmentName,
                    "Fragment Id" to sessionFragmentInfo.fragmentId,
                    "Activity Name" to sessionFragmentInfo.activityName,
                    *(t as? AnalyticsException)?.errors.orEmpty())
            }
        }
    }

    /**
     * For each reach goal that ActivityButtonFilter accepts on this activity, finds the goal
     * button and wraps its click listener; nothing is reported until the button is clicked.
     */
    class ActivityButtonClickMapper(private val reachManager: ReachGoalManager) : Function<Activity, Observable<Unit>> {
        override fun apply(activity: Activity): Observable<Unit> {
            return Observable.fromIterable(reachManager.store.reachGoals.keys)
                .filter(GoalStore.ActivityButtonFilter(activity.javaClass.simpleName))
                .map(GoalStore.ToButtonClickGoalData)
                .flatMapCompletable(ActivityButtonViewMapper(reachManager, activity))
                .doOnError(ActivityButtonClickErrorHandler(activity))
                .toObservable()
        }

        class ActivityButtonClickErrorHandler(private val activity: Activity) : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                LogManager.ErrorReporter.error("Session", "Error trying to set clickListeners on goalButtons on activity resume",
                    t, "Activity Name" to activity.javaClass.simpleName, *(t as? AnalyticsException)?.errors.orEmpty())
            }
        }

    }

    /**
     * Fragment counterpart of ActivityButtonClickMapper; the button is looked up through the
     * fragment by FragmentGoalViewMapper.
     */
    class FragmentButtonClickInfoMapper(private val reachManager: ReachGoalManager) : Function<Pair<SessionFragmentInfo, Fragment>, Observable<Unit>> {
        override fun apply(pair: Pair<SessionFragmentInfo, Fragment>): Observable<Unit> {
            val (sessionFragmentInfo, fragment) = pair
            return Observable.fromIterable(reachManager.store.reachGoals.keys)
                .filter(GoalStore.FragmentButtonFilter(sessionFragmentInfo))
                .map(GoalStore.ToFragmentButtonClickGoalData)
                .flatMapCompletable(FragmentButtonViewMapper(reachManager, fragment))
                .doOnError(FragmentViewGoalStartErrorHandler(sessionFragmentInfo))
                .toObservable()
        }

        class FragmentViewGoalStartErrorHandler(private val sessionFragmentInfo: SessionFragmentInfo) : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                LogManager.ErrorReporter.error("Goal", "Error updating fragment viewGoals and goal buttons on start of a fragment",
                    t, "Fragment Name" to sessionFragmentInfo.fragmentName,
                    "Fragment Id" to sessionFragmentInfo.fragmentId,
                    "Activity Name" to sessionFragmentInfo.activityName,
                    *(t as? AnalyticsException)?.errors.orEmpty())
            }
        }
    }

    /**
     * Chooses how to find a goal's view on the activity: a nested lookup when the goal carries
     * fragment info, otherwise an activity-level lookup.
     */
    class ActivityGoalViewFilter(private val activity: Activity) : Function<ViewGoalData, Single<View>> {
        override fun apply(goalData: ViewGoalData): Single<View> {
            return if (goalData.activityName == activity.javaClass.simpleName) {
                if (goalData.goalFragmentInfo != null) {
                    GoalViewMapper.nestedActivityView(goalData, activity)
                } else {
                    GoalViewMapper.activityView(goalData, activity)
                }
            } else {
                // On a name mismatch a fresh plain View is returned, which is not a Button.
                // Example: a goal for LoginActivity applied on HomeActivity yields new
                // View(activity), ActivityButtonListenerBinder then throws, and the chain fails
                // into ActivityButtonClickErrorHandler.
                Single.just(View(activity))
            }
        }
    }

    class ActivityButtonViewMapper(private val reachManager: ReachGoalManager, private val activity: Activity) : Function<ButtonClickGoalData, Completable> {
        override fun apply(goalData: ButtonClickGoalData): Completable {
            // Order is: describe the button, find its view, then bind on success. ignoreElement
            // drops the View, so only completion or an error from the lookup or binding remains.
            return getButtonViewData(goalData)
                .flatMap(ActivityGoalViewFilter(activity))
                .doOnSuccess(ActivityButtonListenerBinder(reachManager, goalData, activity))
                .ignoreElement()
        }
    }
    class FragmentButtonViewMapper(private val reachManager: ReachGoalManager, private val fragment: Fragment) : Function<ButtonClickGoalData, Completable> {
        override fun apply(goalData: ButtonClickGoalData): Completable {
            return getButtonViewData(goalData)
                .flatMap(FragmentGoalViewMapper(fragment))
                .doOnSuccess(FragmentButtonListenerBinder(reachManager, goalData, fragment))
                .ignoreElement()
        }
    }

    /**
     * Unlike ActivityGoalViewFilter, this performs no name check and passes every goal straight to
     * the fragment lookup.
     */
    class FragmentGoalViewMapper(private val fragment: Fragment) : Function<ViewGoalData, Single<View>> {
        override fun apply(goalData: ViewGoalData): Single<View> {
            return GoalViewMapper.fragmentView(goalData, fragment)
        }
    }

    class ActivityButtonListenerBinder(private val reachManager: ReachGoalManager,
                                       private val goal: ButtonClickGoalData,
                                       private val activity: Activity) : Consumer<View> {
        override fun accept(buttonView: View) {
            // Any non-Button result, including the placeholder View from ActivityGoalViewFilter,
            // stops here; the exception fails the Completable in ActivityButtonViewMapper.
            if (buttonView !is Button) throw AnalyticsException("Setting listener for button-click goal failed, no button was found with the given id", "Id" to goal.buttonId)
            // The current listener is captured before it is replaced so the button's own click
            // behaviour still runs inside the wrapper.
            val existingListener = getClickListener(buttonView)
            // Buttons already wrapped by a goal listener are left alone
            if (existingListener !is ClickListener) {
                // Skipping buttons that already hold a ClickListener keeps repeated binding from
                // stacking wrappers. Otherwise the earlier wrapper would be captured as
                // existingListener, and each click would run the goal work twice.
                buttonView.setOnClickListener(ClickListener {
                    // The app's own handler runs first and synchronously on the clicking thread.
                    // The goal work below is handed to the CPU scheduler, so it does not hold up
                    // the click.
                    existingListener?.onClick(buttonView)
                    // andThen keeps the order: the click goal's view goals are refreshed against
                    // the activity before the button goal check starts. subscribeWithTags starts
                    // the chain tagged "Goal" without keeping its subscription.
                    GoalStore.updateActivityViewGoals(goal.viewGoalDataList, activity)
                        .andThen(reachManager.buttonClickHandler.checkButtonGoal(goal))
                        .subscribeOn(Schedulers.cpuThread())
                        .subscribeWithTags(arrayOf("Goal"), null)
                })
            }
        }
    }
    class FragmentButtonListenerBinder(private val reachManager: ReachGoalManager,
                                       private val goal: ButtonClickGoalData,
                                       private val fragment: Fragment) : Consumer<View> {
        override fun accept(buttonView: View) {
            if (buttonView !is Button) throw AnalyticsException("Setting listener for button-click goal failed, no button was found with the given id", "Id" to goal.buttonId)
            val existingListener = getClickListener(buttonView)
            // Buttons already wrapped by a goal listener are left alone
            if (existingListener !is ClickListener) {
                buttonView.setOnClickListener(ClickListener {
                    // As in the activity binder, the original handler runs first, then the goal's
                    // view goals are refreshed against the fragment before the button check.
                    existingListener?.onClick(buttonView)
                    GoalStore.updateFragmentViewGoals(goal.viewGoalDataList, fragment)
                        .andThen(reachManager.buttonClickHandler.checkButtonGoal(goal))
                        .subscribeOn(Schedulers.cpuThread())
                        .subscribeWithTags(arrayOf("Goal"), null)
                })
            }
        }
    }

    class ActivityGoalDataMapper(reachManager: ReachGoalManager, private val activity: Activity) : Function<ViewGoalData, Completable> {
        override fun apply(goalData: ViewGoalData): Completable {
            // The single goal is wrapped in a list so the batch update in GoalStore can be reused
            // one goal at a time.
            return GoalStore.updateActivityViewGoals(listOf(goalData), activity)
        }
    }
    class FragmentGoalDataMapper(reachManager: ReachGoalManager, private val fragment: Fragment) : Function<ViewGoalData, Completable> {
        override fun apply(goalData: ViewGoalData): Completable {
            // Same one-goal wrapping as ActivityGoalDataMapper, applied to the fragment.
            return GoalStore.updateFragmentViewGoals(listOf(goalData), fragment)
        }
    }

    class ActivityGoalReachChecker(private val reachManager: ReachGoalManager,
                                   private val activity: Activity) : Function<ActivityReachGoalData, Completable> {
        override fun apply(goalData: ActivityReachGoalData): Completable {
            // This Completable does no work until the returned chain is subscribed.
            val updateViewGoals = GoalStore.updateActivityViewGoals(goalData.viewGoalDataList, activity)
            val reachHandler = reachManager.activityReachHandler
            // The debug line is written when apply builds the chain for each goal, not when the
            // check later runs.
            LogManager.ErrorReporter.debug("Analytics", "Goal", "Checking whether Activity goal has been reached")
            // Completable.defer postpones creating the ReachCheck Completable until andThen
            // subscribes to it, which happens only after the view goal update has completed.
            // subscribeOn moves that subscription to the CPU scheduler.
            return updateViewGoals
                .andThen(Completable.defer(ActivityGoalReporter.ReachCheck(reachHandler, goalData))
                    .subscribeOn(Schedulers.cpuThread()))
        }
    }
    class FragmentGoalReachChecker(private val reachManager: ReachGoalManager,
                                    private val fragment: Fragment,
                                    private val sessionFragmentInfo: SessionFragmentInfo) : Function<FragmentReachGoalData, Completable> {
        /**
         * Fragment counterpart of ActivityGoalReachChecker; the check additionally needs the
         * fragment's container key.
         */
        override fun apply(t: FragmentReachGoalData): Completable {
            val updateViewGoals = GoalStore.updateFragmentViewGoals(t.viewGoalDataList, fragment)
            val reachHandler = reachManager.fragmentReachHandler
            // The session fragment's key is what the fragment reach check receives as its
            // container id.
            val fragmentContainerId = sessionFragmentInfo.key
            LogManager.ErrorReporter.debug("Analytics", "Goal", "Checking whether Fragment goal has been reached")
            // As in the activity checker, the deferred check is created and subscribed on the CPU
            // scheduler only after the fragment's view goals have been updated.
            return updateViewGoals
                .andThen(Completable.defer(FragmentGoalReporter.ReachCheck(reachHandler, t, fragmentContainerId))
                    .subscribeOn(Schedulers.cpuThread()))
        }

    }

}
