/*
 * Holds the PostOffice, exposed as a public read-only property.
 */
package app.messaging.fcm

import app.messaging.PostOffice

class FcmInboundCourier(val postOffice: PostOffice)
