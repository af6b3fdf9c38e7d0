package app.notification.sound

import app.manifest.d0.BrimevioStorage
import app.manifest.t.AppLifecycleManager
import app.manifest.t.BrimevioConfig
import app.util2.ActivityUtils
import co.brimevio.plus.notification.messages.downstream.NotificationMessage

internal class NotificationErrorTracker(
    private val brimevioConfig: BrimevioConfig,
    brimevioStorage: BrimevioStorage,
    moshi: AppLifecycleManager
) {
    /**
     * Entries expire after three days, which also resets their counts.
     */
    val statsStore = brimevioStorage.createStore("notif_error_stats",
        MessageErrorStats::class.java, MessageErrorStats.Adapter(moshi.moshi),
        STORAGE_EXPIRY)

    /**
     * Returns the error statistics associated with the [message].
     */
    fun getStats(message: NotificationMessage): MessageErrorStats {
        return statsStore[message.id] ?: MessageErrorStats(mutableMapOf(), mutableMapOf())
    }

    /**
     * Record an [error] as occurring for the [message].
     */
    fun recordError(message: NotificationMessage, error: NotificationError) {
        val stats = getStats(message)
        val errors = stats.errors
        errors[error] = (errors[error] ?: 0) + 1
        // Written back so the new count is kept; a message with no entry starts at 1.
        statsStore.put(message.id, stats)
    }

    /**
     * Record a [BuildStep] as a reason for the [message] not displaying.
     */
    fun recordReason(message: NotificationMessage, reason: BuildStep) {
        val stats = getStats(message)
        val reasons = stats.reasons
        reasons[reason] = (reasons[reason] ?: 0) + 1
        statsStore.put(message.id, stats)
    }

    fun isStepAttemptsExhausted(messageId: String, step: BuildStep): Boolean {
        // Get the maximum number of attempts for the step. If the
        // config does not exist for this step, use the default values
        val configName =
            "notif_build_step_max_attempts_${brimevioConfig.moshi.adapter(BuildStep::class.java).toJson(step)}"

        // A stored value below zero, including the -1 default for an unset key, uses the per-step
        // fallback; an override of 0 exhausts the step at once.
        val maxAttempts = brimevioConfig.get<Int>(configName, -1).takeIf { it >= 0 }
            ?: when (step) {
                BuildStep.TopSnoozeTime -> 6

                BuildStep.RealTimeLatency,
                BuildStep.LateDelivery -> 5

                BuildStep.UserSilence,
                BuildStep.ChannelHidden -> 4

                BuildStep.DeviceSound,
                BuildStep.SettingsDisabled -> 3

                BuildStep.ChannelDisabled -> 4

                else -> 2
            }

        // Get the number of times the current step has failed as recorded in the store
        val stepAttemptCount = statsStore[messageId]?.reasons?.get(step) ?: 0
        // Counts only recorded reasons, not errors; no stored stats means 0. For example,
        // ChannelDisabled without an override is exhausted after four reasons.
        return stepAttemptCount >= maxAttempts
    }

    companion object {
        private val STORAGE_EXPIRY = ActivityUtils.days(3L)
    }
}
