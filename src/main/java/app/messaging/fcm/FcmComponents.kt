package app.messaging.fcm

/**
 * Holds references to shared components so they are easily accessible to
 * different parts.
 */
class FcmComponents(
    val fcmTokenStore: AdvertisingIdProvider,
    val fcmMessaging: FcmMessaging
)
