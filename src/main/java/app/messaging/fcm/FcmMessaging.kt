package app.messaging.fcm

import app.internal.MoshiConverterAccessor
import app.messaging.PostOffice
import app.messaging.UpstreamParcel
import app.utils.rx.PublishRelay

/**
 * Used for sending messages to FCM.
 */
class FcmMessaging(
    val postOffice: PostOffice,
    private val moshi: MoshiConverterAccessor,
    internal val fcmInboundCourier: FcmInboundCourier,
    private val fcmServiceManager: FcmServiceManager
) {
    /**
     * FcmSendFailureAction hands each MessageFailedEvent to this relay.
     */
    internal val messageEvents = PublishRelay.create<MessageEvent>()

    /**
     * Created on first use, not in the constructor.
     */
    internal val parcelAdapter by lazy { moshi.adapter(UpstreamParcel::class.java) }

    val anyAdapter by lazy { moshi.adapter(Any::class.java) }

    /**
     * Sends the given remote message through Firebase messaging.
     */
    internal class MessageIdConsumer<T>(
        private val fcmMessaging: FcmMessaging,
        private val remoteMessage: o.e.c.v.b
    ) : q.a.y.d<T> {
        override fun d(o: T) {
            // The received value is ignored; every value sends the same message again.
            fcmMessaging.fcmServiceManager.firebaseMessaging.send(remoteMessage)
        }
    }

    /**
     * Matches the events that belong to the given remote message.
     */
    internal class MessageIdPredicate(private val remoteMessage: o.e.c.v.b) : q.a.y.f<MessageEvent> {
        override fun a(event: MessageEvent): Boolean {
            // "message_id" is only read when "google.message_id" is missing; if both are missing,
            // the null never equals a messageId.
            return event.messageId == (remoteMessage.e.getString("google.message_id") ?: remoteMessage.e.getString("message_id"))
        }
    }

    /**
     * This consumer ignores every value it receives
     */
    internal object NoOpConsumer : q.a.y.d<Any?> {
        override fun d(o: Any?) {
            // do nothing
        }
    }
}
