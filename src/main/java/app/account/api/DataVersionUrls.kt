/*
 * Builds the CDN address of the data version JSON file.
 */
package app.account.api

import app.config.ApiConfig

object DataVersionUrls {
    val versionUrl = ApiConfig.cdnUrl + "/data/version.json"
}
