/*
 * Message event that carries only its message id, with no payload.
 */
package app.messaging.fcm

class SimpleMessageEvent(messageId: String) : MessageEvent(messageId)
