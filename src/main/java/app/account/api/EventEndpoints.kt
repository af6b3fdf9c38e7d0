/*
 * Event URLs on the API host, where the bulk URL extends the single one.
 */
package app.account.api

import app.config.ApiConfig

object EventEndpoints {

    val eventUrl = ApiConfig.apiUrl + "/event"

    val bulkEventUrl = eventUrl + "/bulk"
}
