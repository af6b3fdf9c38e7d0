/*
 * Describes an available update and decides, by comparison with the constant 20100004, whether it
 * is newer or must be forced.
 */
package app.model

import app.network.JsonModel

class UpdateInfo : JsonModel() {

    private val version = 0
    private val minVersion = 0
    private val forceUpdateVersionStart = 0
    private val forceUpdateVersionEnd = 0

    val url = ""
    val title = ""
    val description = ""

    val isNewerThanCurrent: Boolean
        get() = 20100004 < version

    /**
     * The update is forced if minVersion exceeds the constant or the constant lies in the
     * inclusive window, for example start 20100000 and end 20100010.
     */
    val isForceUpdateRequired: Boolean
        get() = 20100004 < minVersion || forceUpdateVersionStart <= 20100004 && forceUpdateVersionEnd >= 20100004
}
