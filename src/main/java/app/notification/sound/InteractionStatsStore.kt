/*
 * Keeps per-message interaction records in a storage store keyed by message id and reads them
 * back, logging an error with the id whenever a lookup finds nothing.
 */
package app.notification.sound

import app.manifest.d0.BrimevioStorage
import app.manifest.d0.l0.LogManager
import app.manifest.y.PostOffice
import app.util2.ActivityUtils
import co.brimevio.plus.notification.InteractionStats
import co.brimevio.plus.notification.NotificationInteractionException

internal class InteractionStatsStore(
    private val postOffice: PostOffice,
    val notificationSettings: NotificationSettings,
    brimevioStorage: BrimevioStorage
) {
    /**
     * Entries go through InteractionStats.Adapter and expire after STORAGE_EXPIRY.
     */
    private val interactionStats = brimevioStorage.createStoreWithAdapter("notification_interactions",
        InteractionStats::class.java, InteractionStats.Adapter(), STORAGE_EXPIRY)

    /**
     * Gets the interaction object for [messageId].
     */
    fun getInteractionStats(messageId: String): InteractionStats? {
        // A missing or expired entry yields null, which is still returned after logging, so
        // callers must handle it.
        return interactionStats.get(messageId).also {
            if (it == null)
                LogManager.error("Notification", "Notification Action",
                    NotificationInteractionException("Notification interaction object missing"),
                    "Message Id" to messageId)
        }
    }

    companion object {
        /**
         * Interaction data will be held in the storage for seven days only
         */
        private val STORAGE_EXPIRY = ActivityUtils.days(7L)
    }
}
