/*
 * Holds the test endpoint URL under the API host's path.
 */
package app.account.api

import app.config.ApiConfig

object TestEndpoints {

    val testUrl = ApiConfig.apiUrl + "/test"
}
