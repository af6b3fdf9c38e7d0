/*
 * Holds the URL of the about HTML page on the CDN host from ApiConfig.
 */
package app.account.api

import app.config.ApiConfig

object AboutEndpoints {

    val aboutUrl = ApiConfig.cdnUrl + "/data/about.html"
}
