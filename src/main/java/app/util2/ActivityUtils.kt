package app.util2

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.Patterns
import android.view.View
import androidx.work.Data
import app.analytics.goal.GoalEntry
import app.component.AppComponent
import app.dranorio.Collectable
import app.manifest.internal.ComponentLocator
import app.manifest.internal.BrimevioConfig
import app.manifest.internal.Schedulers
import app.manifest.messaging.SendPriority
import app.manifest.utils.Duration
import app.manifest.utils.PersistedProperty
import app.manifest.utils.log.LogManager
import app.manifest.utils.rx.CallableSingle
import app.manifest.utils.rx.EmptyAction
import app.manifest.utils.rx.EmptyConsumer
import app.manifest.utils.rx.EmptyMaybeConsumer
import app.manifest.utils.rx.ErrorLogConsumer
import app.manifest.utils.rx.FlowableErrorLogConsumer
import app.manifest.utils.rx.FunctionCallable
import app.manifest.utils.rx.FunctionConsumer
import app.manifest.utils.rx.MaybeErrorLogConsumer
import app.manifest.utils.rx.NextErrorConsumer
import app.manifest.utils.rx.SingleErrorLogConsumer
import app.network.ApiHost
import app.notification.sound.actions.Action
import app.notification.sound.actions.ActionCallable
import app.notification.sound.actions.ActionContext
import co.brimevio.plus.analytics.goal.GoalMessageFragmentInfo
import co.brimevio.plus.analytics.goal.ViewGoal
import co.brimevio.plus.dranorio.CollectorSettings
import co.brimevio.plus.dranorio.tasks.LocationRequestTask
import co.brimevio.plus.internal.ComponentNotAvailableException
import co.brimevio.plus.notification.messages.downstream.NotificationButton
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import unnamed.RelayErrorConsumer
import java.util.concurrent.TimeUnit
import kotlin.reflect.KProperty

/**
 * Returns the number followed by its English ordinal suffix (1st, 2nd, 11th, ...).
 */
fun ordinalSuffix(number: Int): String = if (number % 100 in 11..13) {
    // 11, 12 and 13 (and 111, 212, ...) take "th" whatever their last digit is.
    number.toString() + "th"
} else {
    // The last decimal digit picks the suffix, so 22 gives "22nd" and 101 gives "101st".
    number.toString() + ARRAY_SUFF[number % 10]
}

/**
 * @return Single emitting the result of the provided [callable]
 */
fun <T> singleFromCallable(callable: () -> T): Single<T> =
    CallableSingle(FunctionCallable(callable))

fun seconds(value: Long): Duration = Duration(value, TimeUnit.SECONDS)

fun millis(value: Long): Duration = Duration(value, TimeUnit.MILLISECONDS)

fun minutes(value: Long): Duration = Duration(value, TimeUnit.MINUTES)

fun hours(value: Long): Duration = Duration(value, TimeUnit.HOURS)

fun days(value: Long): Duration = Duration(value, TimeUnit.DAYS)

/**
 * Gets the maximum upstream parcel size from the configuration, 3500 by default.
 */
fun getUpstreamMaxParcelSize(config: BrimevioConfig) =
    config.getInt("upstream_max_parcel_size",
            defValue = 3500)

fun toData(vararg pairs: Pair<String, Any?>): Data {
    val builder = Data.Builder()
    pairs.forEach {
        // Data.Builder accepts only WorkManager-supported value types. A repeated key keeps its
        // last value.
        builder.put(it.first, it.second)
    }
    return builder.build()
}

fun <T : Any> PersistedProperty<T>.getValue(property: KProperty<*>): T? = get()

/**
 * Returns the default scheduler
 */
fun getSchedulers(): Scheduler = Schedulers.getDefault()

/**
 * Runs [f] directly on the cpu scheduler.
 */
fun runOnCpuThread(f: () -> Unit): Disposable = Schedulers.cpu.scheduleDirect(f)

/**
 * Returns onClickListener of the given view
 */
fun getOnClickListener(view: View): View.OnClickListener? {
    var oldOnClickListener: View.OnClickListener? = null

    try {
        // get the mListenerInfo field
        val viewClass = Class.forName("android.view.View")
        val field = viewClass.getDeclaredField("mListenerInfo")

        // get the mListenerInfo object
        var listenerInfoObject: Any? = null
        if (field != null) {
            field.isAccessible = true
            // When mListenerInfo is null, the result stays null.
            listenerInfoObject = field.get(view)
        }

        // get the mOnClickListener field
        val listenerInfoClass = Class.forName("android.view.View\$ListenerInfo")
        val f = listenerInfoClass.getDeclaredField("mOnClickListener")
        if (f != null && listenerInfoObject != null) {
            f.isAccessible = true
            oldOnClickListener = f.get(listenerInfoObject) as View.OnClickListener?
        }
    } catch (e: NoSuchFieldException) {
        LogManager.ErrorReporter.logError("Reflection", "No Such Field.")
    } catch (e: IllegalAccessException) {
        LogManager.ErrorReporter.logError("Reflection", "Illegal Access.")
    } catch (e: ClassNotFoundException) {
        LogManager.ErrorReporter.logError("Reflection", "Class Not Found.")
    }

    return oldOnClickListener
}

/**
 * Creates a [CollectorSettings] from configuration and given [collectable] and returns it.
 */
fun createCollectorSettings(config: BrimevioConfig, collectable: Collectable): CollectorSettings {
    // Each setting key ends with the collectable's name and falls back to that collectable's own
    // default.
    val default = collectable.getDefaults()
    val priority = config.getEnum("collectable_send_priority_${collectable.name}",
            SendPriority::class.java,
            default.priority)
    val interval = millis(config.getLong("collectable_interval_${collectable.name}",
            default.interval.toMillis()))
    val flexTime = millis(config.getLong("collectable_flex_time_${collectable.name}",
            default.flexTime.toMillis()))
    val maxRetries = config.getInt("collectable_max_attempts_${collectable.name}",
            default.maxAttempts)

    return CollectorSettings(interval, flexTime, priority, maxRetries)
}

/**
 * از مسیر داده شده [uri] مسیر مطلق فایل رو پیدا میکنه و بر میگردونه
 */
fun getDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
    val column = "_data"
    val projection = arrayOf(column)

    // use closes the cursor on both return paths. query can return null, which gives null.
    context.contentResolver.query(uri, projection, selection, selectionArgs, null).use {
        if (it != null && it.moveToFirst()) {
            // This throws IllegalArgumentException when the provider has no _data column.
            val columnIndex = it.getColumnIndexOrThrow(column)
            return it.getString(columnIndex)
        }
        return null
    }
}

/**
 * اجرای Action بصورت [Completable]
 */
fun Action.executeCompletable(actionContext: ActionContext): Completable =
        Completable.fromCallable(ActionCallable(this, actionContext))

/**
 * Returns a label for each button, falling back to "Button#" and its index
 */
fun getButtonLabels(buttons: List<NotificationButton>): List<String> = ArrayList<String>(buttons.size).apply {
    // Indexes start at zero, so the first unlabeled button becomes "Button#0".
    buttons.forEachIndexed { index, notificationButton ->
        add(notificationButton.text ?: "Button#$index")
    }
}

/**
 * Schedules location requests when a collection interval is configured, otherwise uses the single-argument call.
 */
fun requestLocation() {
    // This throws when the core component is not registered.
    val appComponent = ComponentLocator.getComponent(AppComponent::class.java)
            ?: throw ComponentNotAvailableException("core")
    // A positive interval uses the two-argument enqueue with null. Any other value uses the
    // single-argument call.
    if (getLocationCollectionInterval(appComponent.sdkConfig).value > 0L)
        appComponent.taskQueue.enqueue(LocationRequestTask.Builder(), null)
    else appComponent.taskQueue.enqueue(LocationRequestTask.Builder())
}

private val ARRAY_SUFF = arrayOf("th", "st", "nd", "rd", "th", "th", "th", "th", "th", "th")

fun getLocationCollectionInterval(config: BrimevioConfig): Duration {
    val interval = config.getLong("location_collection_interval", 0L)
    // Zero or negative settings become a zero duration, so -5 gives millis(0).
    return (if (interval <= 0)
        null
    else interval)?.let { millis(it) } ?: millis(0)
}

// Checks whether the type of every non-error goal with target values matches one of them
fun areViewGoalsMatched(newViewGoals: List<GoalEntry>): Boolean {
    // Error view goals and goals without target values are skipped, so an empty list gives true.
    with(newViewGoals) {
        forEach {
            if (it.type == "stat_error_view_goal") {
                return@forEach
            }

            it.targetValues.run {
                if (isEmpty()) {
                    return@forEach
                }

                // A goal that has target values but a null type fails the whole check.
                val type = it.type ?: return false
                var contains = false
                forEach { targetValue ->
                    if (type.equals(targetValue.value, targetValue.ignoreCase))
                        contains = true
                }
                if (!contains) return false
            }
        }
    }

    return true
}

// Checks whether [future], without its first element, starts with [past] in reverse order
fun endsWithSegments(past: List<String>, future: List<String>?): Boolean {
    // A null or empty future is false even when past is empty.
    if (future == null || future.isEmpty())
        return false

    // past is reversed so that future, after its first element, is compared against past from its
    // last element to its first. For example, past [a, b] and future [x, b, a] gives true.
    val p = if (past.size <= 1) past.toList() else past.toMutableList().apply { reverse() }
    var f = future.drop(1)

    // A future shorter than past.size + 1 elements gives false. An empty past always matches.
    p.forEach { str ->
        if (f.firstOrNull() != str)
            return false
        f = f.drop(1)
    }

    return true
}

/**
 * Keys look like "activity_fragment_", with "fragmentId_actualName" appended when fragment info
 * exists. A later goal with the same key overwrites an earlier one.
 */
fun List<GoalEntry>.toGoalMap(): Map<String, String?> = mutableMapOf<String, String?>().apply {
    forEach {
        if (it.type == "stat_error_view_goal")
            return@forEach

        var activityName = "${it.activityName}_${it.fragmentName}_"
        it.fragmentInfo?.let { fragmentInfo ->
            activityName = StringBuilder(activityName)
                    .append(fragmentInfo.fragmentId)
                    .append('_')
                    .append(fragmentInfo.actualName)
                    .toString()
        }
        put(activityName, it.type)
    }
}

// Hex-encodes the bytes, separating every two hex characters with a colon
fun ByteArray.toColonHex(): String {
    val hexArray = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')
    val hexChars = CharArray(this.size * 2)
    for (j in this.indices) {
        // The mask removes sign extension, so byte -1 becomes 255 and is written as "ff".
        val v = this[j].toInt() and 0xFF
        hexChars[j * 2] = hexArray[v ushr 4]
        hexChars[j * 2 + 1] = hexArray[v and 0x0F]
    }
    val src = String(hexChars)
    val dest = StringBuilder()
    src.forEachIndexed { index, c ->
        if (index % 2 == 0 && index != 0) {
            dest.append(":")
            dest.append(c)
        } else
            dest.append(c)
    }

    return dest.toString()
}

/**
 * This keeps only error view goals, the opposite of what toGoalMap and areViewGoalsMatched keep.
 */
fun List<GoalEntry>.filterViewGoals(): List<ViewGoal> = mutableListOf<ViewGoal>().apply {
    forEach { goalEntry ->
        if (goalEntry.type != "stat_error_view_goal")
            return@forEach

        add(ViewGoal(
                viewType = goalEntry.viewType,
                targetValues = goalEntry.targetValues,
                activityName = goalEntry.activityName,
                fragmentName = goalEntry.fragmentName,
                fragmentInfo = goalEntry.fragmentInfo?.let {
                    // The copy gets a new empty map instead of any map from the source.
                    GoalMessageFragmentInfo(it.actualName, mutableMapOf(), it.fragmentId)
                }
        ))
    }
}

/**
 * باعث میشه وقتی اشتراک [Completable] ساخته شد خطا ها همزمان با پیامهای دیگه لاگ بشند
 * توجه داشته باشید که از [Completable] مجددا خطا گزارش نمیشه
 */
@SuppressLint("CheckResult")
fun Completable.subscribeWithLogging(
    errorLogTags: Array<String>,
    onComplete: (() -> Unit)?
) {
    // A null callback is replaced with a no-op, and errors still go to the logging consumer. The
    // returned Disposable is dropped.
    subscribe(onComplete ?: EmptyAction, ErrorLogConsumer(errorLogTags))
}

/**
 * باعث میشه وقتی اشتراک [Observable] ساخته شد خطا ها همزمان با پیامهای دیگه لاگ بشند
 * توجه داشته باشید که از [Observable] مجددا خطا گزارش نمیشه
 */
@SuppressLint("CheckResult")
fun <T : Any> Observable<T>.subscribeWithLogging(
    errorLogTags: Array<String>,
    onNext: ((T) -> Unit)?
) {
    subscribe(onNext ?: EmptyConsumer, FlowableErrorLogConsumer(errorLogTags))
}

@SuppressLint("CheckResult")
fun <T : Any> Maybe<T>.subscribeWithLogging(
    errorLogTags: Array<String>,
    onSuccess: ((T) -> Unit)?
) {
    // A Maybe that completes without a value runs the empty action.
    subscribe(onSuccess ?: EmptyMaybeConsumer, MaybeErrorLogConsumer(errorLogTags), Functions.EMPTY_ACTION)
}

/**
 * باعث میشه وقتی اشتراک [Single] ساخته شد خطا ها همزمان با پیامهای دیگه لاگ بشند
 * توجه داشته باشید که از [Single] مجددا خطا گزارش نمیشه
 */
@SuppressLint("CheckResult")
fun <T : Any> Single<T>.subscribeWithLogging(
    errorLogTags: Array<String>?,
    onSuccess: ((T) -> Unit)?
) {
    subscribe(FunctionConsumer(onSuccess ?: EmptyConsumer), SingleErrorLogConsumer(errorLogTags))
}

/**
 * باعث میشه وقتی اشتراک [Observable] ساخته شد خطا ها همزمان با پیامهای دیگه لاگ بشند
 * توجه داشته باشید که از [Observable] مجددا خطا گزارش نمیشه
 */
@SuppressLint("CheckResult")
fun <T : Any> Observable<T>.subscribeWithErrorLogging(
    errorLogTags: Array<String>,
    onError: ((Throwable) -> Unit)?,
    onNext: ((T) -> Unit)?
) {
    // doOnError sees the error first. onErrorResumeNext then replaces it with an empty completion,
    // so the downstream subscriber gets onComplete rather than onError.
    this.doOnError(RelayErrorConsumer<Any>(0, errorLogTags))
            .onErrorResumeNext(Observable.empty<T>())
            .subscribe(
                    NextErrorConsumer(onNext, onError, errorLogTags),
                    RelayErrorConsumer<Any>(1, errorLogTags))
}

val ApiHost.isValid
    get() = this.getActivity() != null && isOnline()

/**
 * Null and empty strings are rejected before the regex runs.
 */
fun isValidWebUrl(url: String?): Boolean =
    url != null && url.isNotEmpty() && Patterns.WEB_URL.matcher(url).matches()
