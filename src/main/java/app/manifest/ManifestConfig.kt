package app.manifest

import android.os.Bundle
import app.manifest.utils.AppInfoProvider
import app.manifest.utils.source.ManifestDataSource
import co.brimevio.plus.BrimevioManifestException

class ManifestConfig(
    val applicationInfoHelper: AppInfoProvider
) {

    /**
     * Must be assigned before first read; an earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appId: String

    var appName: String? = null

    var appVersion: String? = null

    var debugMode: Boolean = false

    var manifestSource: ManifestDataSource? = null

    var enabledOverride: Boolean? = null

    var logEnabled: Boolean? = null

    var registrationEnabled: Boolean = true

    var pushEnabled: Boolean = true

    var analyticsEnabled: Boolean = true

    var notificationsEnabled: Boolean = true

    /**
     * Read a boolean flag from bundle and return its value
     * A boolean can be stored in the following formats:
     *   - true or false literal boolean values
     *   - yes, no, true, false, 1, 0 as a string in manifest (case-insensitive)
     *   - 1 or 0 as an int in manifest
     *
     * A missing value gives null. If a value is stored in any other formats,
     * a [BrimevioManifestException] will be thrown
     */
    fun readBooleanFlag(bundle: Bundle, key: String): Boolean? {
        val rawValue = bundle[key]
        // Created up front so every rejected format reports the same key and message.
        val exception = BrimevioManifestException("Invalid value for key '$key' " +
                "in manifest, should be either 'true' or 'false'")
        return when (rawValue) {
            is String -> when (rawValue.toLowerCase()) {
                "true", "1", "yes" -> true
                "false", "0", "no" -> false
                else -> throw exception
            }
            is Boolean -> rawValue
            is Int -> when (rawValue) {
                1 -> true
                0 -> false
                else -> throw exception
            }
            // A missing key, or one mapped to null, yields null instead of throwing.
            null -> null
            else -> throw exception
        }
    }
}
