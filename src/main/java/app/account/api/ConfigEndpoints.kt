/*
 * Builds the config JSON URL on the CDN host from ApiConfig.
 */
package app.account.api

import app.config.ApiConfig

object ConfigEndpoints {

    val configUrl = ApiConfig.cdnUrl + "/data/config.json"
}
