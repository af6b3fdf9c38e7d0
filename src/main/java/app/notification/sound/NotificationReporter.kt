/*
 * Builds and posts a status report for a notification, attaching per-step attempt counts, error
 * counts and the steps whose attempts are exhausted, all read from the error tracker's stats store
 * by message id. The stats entry is removed after posting, so a later report for the same id
 * carries none of these counts.
 */
package app.notification.sound

import app.manifest.messaging.PostOffice
import app.manifest.utils.IdGenerator
import co.brimevio.plus.notification.messages.downstream.NotificationMessage
import co.brimevio.plus.notification.messages.upstream.NotificationReportMessage

internal class NotificationReporter(
    private val postOffice: PostOffice,
    private val notificationErrorHandler: NotificationErrorTracker
) {
    fun reportStatus(message: NotificationMessage, status: NotificationStatus) {
        sendReport(message.messageId, status)
    }

    fun sendReport(messageId: String, status: NotificationStatus) {
        val statusCode = status.statusCode

        // Empty maps or lists become null, so the report leaves those fields out.
        val stepCounts = notificationErrorHandler.statsStore[messageId]?.buildStepCounts?.takeIf { it.isNotEmpty() }
        val errorCounts = notificationErrorHandler.statsStore[messageId]?.errorCounts?.takeIf { it.isNotEmpty() }
        val exhaustedSteps = notificationErrorHandler.statsStore[messageId]?.buildStepCounts?.keys?.filter {
            notificationErrorHandler.isStepAttemptsExhausted(messageId, it)
        }.orEmpty().takeIf { it.isNotEmpty() }

        val reportMessage = NotificationReportMessage(
            messageId, statusCode, stepCounts, errorCounts, exhaustedSteps, IdGenerator.generateString(5)
        )
        postOffice.sendMessage(reportMessage)
        // Runs only after the send, because the three lookups above read this entry.
        notificationErrorHandler.statsStore.remove(messageId)
    }
}
