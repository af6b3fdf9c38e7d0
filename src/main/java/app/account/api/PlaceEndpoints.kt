/*
 * Holds the places endpoint, derived from the configured API base URL.
 */
package app.account.api

import app.config.ApiConfig

object PlaceEndpoints {

    /**
     * GET lists the user's places (per_page=-1 gives all), POST adds one.
     */
    val PLACES_URL = ApiConfig.apiUrl + "/places"
}
