/*
 * Holds one PostOffice instance in a read-only property for passing around.
 */
package app.manifest

import app.manifest.messaging.PostOffice

class PostOfficeHolder(val postOffice: PostOffice)
