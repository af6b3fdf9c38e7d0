/*
 * Handles one failed FCM send of a parcel when invoked. It first normalizes the error: null
 * becomes an unknown-reason exception, and code 2 becomes ParcelTooBigException. It then gathers
 * the in-flight messages tagged with this parcel id from the post office's message store. A
 * too-big parcel is split into two new Created parcels, or discarded when it holds one message,
 * and a retry is debounced. Any other failure records an FCM attempt, resets the messages to
 * Created(null) and schedules a delayed retry. The failure is then published on messageEvents.
 */
package app.messaging.fcm

import app.messaging.ParcelFailRetryAction
import app.messaging.ParcelSplitLogAggregator
import app.messaging.ParcelTooBigRetryAction
import app.messaging.SendFailLogAggregator
import app.utils.DebounceTask
import app.utils.DelayedDebounceTask
import app.utils.IdGenerator
import app.utils.log.ErrorReporter
import co.brimevio.plus.messaging.ParcelSendingException
import co.brimevio.plus.messaging.ParcelTooBigException
import co.brimevio.plus.messaging.UpstreamMessageState
import co.brimevio.plus.messaging.fcm.FcmUnknownMessageSendException
import common.utils.millis
import common.utils.runTask
import common.utils.seconds
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.pow

/**
 * Action that handles FCM message send failures
 */
class FcmSendFailureAction(
    val components: FcmComponents,
    val parcelId: String,
    val exception: Exception?
) : () -> Unit {
    /**
     * Messages are gathered while still InFlight under this id, before any state is rewritten, so
     * the order of these steps matters.
     */
    override fun invoke() {
        val fcm = components.fcmMessaging
        val id = parcelId

        // Create a failure exception
        val error = exception ?: FcmUnknownMessageSendException("Sending message failed for unknown reason")

        // Error code 2 of the send exception means the message was too big
        val sendingError = if (error is o.e.c.v.c_2 && error.e == 2) {
            // The original error is kept as the cause so it reaches the error report.
            ParcelTooBigException("FCM message is too big, unable to send", error)
        } else {
            // Other errors, including the unknown-reason one, take the warn-and-retry branch
            // below.
            error
        }

        // Get all in-flight messages of this parcel
        val allMessages = fcm.postOffice.messageStore.allMessages
            .filter { it.messageState is UpstreamMessageState.InFlight }
            .filter { (it.messageState as? UpstreamMessageState.InFlight)?.parcelId == id }

        // Try to get the message count, written in hex after the '#' of the parcel id
        val originalMsgCount = id.split("#").takeIf { it.size >= 2 }?.get(1)?.toIntOrNull(16) ?: -1

        // Report the failure
        when (sendingError) {
            is ParcelTooBigException -> run {
                // When nothing matches, only an error is logged; control still reaches the split
                // and retry below, which then update no messages.
                if (allMessages.isEmpty()) {
                    ErrorReporter.error("Messaging",
                            ParcelSendingException("Parcel is too big error received for parcel that does not exist", sendingError),
                            "Original Message Count" to originalMsgCount)
                } else {
                    // Example: for parcel id "ab#a", hex "a" gives 10. An id without a '#' or with
                    // a non-hex suffix gives -1, so the current in-flight count is used.
                    val messageCount = originalMsgCount.takeIf { it > 0 } ?: allMessages.size
                    // A single message cannot be halved, so it is logged and discarded; return@run
                    // skips the split and retry, but the failure event is still published.
                    if (messageCount == 1) {
                        ErrorReporter.errorBuilder().apply {
                            throwable = ParcelSendingException("Parcel is too big for courier FCM but cannot be split any further", sendingError)
                            withTag("Messaging")
                            withData("Courier", "FCM")
                            withData("Parcel Id", id)
                            withData("Original Message Count", originalMsgCount)
                            withData("Message Type", allMessages[0].message.messageType)
                            withData("Message Size", allMessages[0].messageSize)
                            log()
                        }
                        allMessages.forEach { it.discard() }
                        return@run
                    }
                }

                // Generate two new IDs
                val newParcelMetaId = IdGenerator.shortId(5)
                // Both halves share one new five-character id with suffixes -1 and -2 and no '#',
                // so a later failure of a half parses an original count of -1.
                val parcelIdFirstHalf = UpstreamMessageState.Created("$newParcelMetaId-1")
                val parcelIdSecondHalf = UpstreamMessageState.Created("$newParcelMetaId-2")

                // Set ids on messages
                val firstHalfCount = ceil(allMessages.size / 2.toDouble()).toInt()
                // Example: with 5 messages, firstHalfCount = ceil(2.5) = 3, so indices 0 to 2 get
                // the -1 id and indices 3 and 4 get the -2 id.
                allMessages
                        .mapIndexed { i, w0 -> w0 to i }
                        .forEach { (msg, i) ->
                            msg.updateState(if (i < firstHalfCount) parcelIdFirstHalf else parcelIdSecondHalf, true)
                        }

                ErrorReporter.infoBuilder().apply {
                    message = "Splitting large parcel in to two smaller parcels"
                    withTag("Messaging")
                    withData("Original Parcel Id", id)
                    withData("Message Count", allMessages.size)
                    withData("Original Message Count", originalMsgCount)
                    // Split notices under the key parcel-split are aggregated over 500 ms.
                    aggregate("parcel-split", millis(500L), ParcelSplitLogAggregator)
                    log()
                }

                val retryDelay = seconds(1L)
                runTask(DebounceTask("parcel-too-big-retry", retryDelay.toMillis(), TimeUnit.MILLISECONDS,
                        ParcelTooBigRetryAction(fcm.postOffice)))
            }
            else -> {
                ErrorReporter.warnBuilder().apply {
                    withMessage("Parcel sending failed with FCM")
                    withTag("Messaging")
                    throwable = sendingError
                    withData("Id", id)
                    withData("Message Count", allMessages.size)
                    withData("Original Message Count", originalMsgCount)
                    // The key includes the hash of the error message, so only failures with the
                    // same text are grouped; a null message puts "null" into the key.
                    aggregate("send-fail-FCM-${sendingError.message?.hashCode()}",
                            millis(500L), SendFailLogAggregator("FCM"))
                    log()
                }

                // Reset the ids on messages
                val parcelId = UpstreamMessageState.Created(null)
                // The attempt is recorded before the state reset, so the counts read below already
                // include this failure.
                allMessages.forEach {
                    it.registerSendAttempt("FCM")
                    it.updateState(parcelId, true)
                }

                // Calculate next retry time
                val retryInterval =
                        allMessages.map { 2.toDouble().pow((it.sendAttempts["FCM"] ?: 0) + 2) }
                                .map { it.toLong() }
                // Only the first message's interval is used. With 1 FCM attempt, 2^(1+2) = 8; with
                // no messages, it falls back to 4, which is 2^2.
                val nextInterval = retryInterval.firstOrNull() ?: 4L

                val retryDelay = seconds(1L)
                // nextInterval goes both to ParcelFailRetryAction and to the task as its last
                // argument, while the debounce delay stays at 1 second.
                runTask(DelayedDebounceTask("parcel-fail-retry", retryDelay.toMillis(), TimeUnit.MILLISECONDS,
                        ParcelFailRetryAction(fcm.postOffice, nextInterval), nextInterval))
            }
        }

        // This is published on every path, including the discard path, and carries the parcel id
        // as its message id.
        fcm.messageEvents.d(MessageFailedEvent(id, sendingError))
    }
}
