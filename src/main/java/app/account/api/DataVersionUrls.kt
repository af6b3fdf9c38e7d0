package app.account.api

import app.config.ApiConfig

object DataVersionUrls {
    /**
     * Built from the CDN base, not the API base.
     */
    private val dataVersionUrl = ApiConfig.cdnUrl + "/data/version.json"
}
