/*
 * Points at the infected JSON data on the second CDN host.
 */
package app.account.api

import app.config.ApiConfig

object InfectedEndpoints {

    val infectedUrl = ApiConfig.cdn2Url + "/data/infected.json"
}
