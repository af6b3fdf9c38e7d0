/*
 * Sealed base for message events, each keyed by a message id.
 */
package app.messaging.fcm

sealed class MessageEvent(val messageId: String)
