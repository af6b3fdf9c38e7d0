package app.config

import app.network.JsonModel
import ir.prividex.android.BuildConfig

object ApiConfig {

    // The application id decides between production and development hosts
    var isProduction = BuildConfig.APPLICATION_ID == "ir.prividex.android"

    /**
     * Fixed on first access; a later change to isProduction does not alter domain or URLs.
     */
    val domain = if (isProduction) "prod-host.example" else "dev-host.example"

    val cdnUrl = "https://cdn." + domain

    val cdn2Url = "https://cdn2." + domain

    var apiUrl = "https://api." + domain + "/api/v1"

    fun configureJsonNaming() {
        JsonModel.setDefaultPolicy(o.e.d.c_2.LOWER_CASE_WITH_UNDERSCORES)
    }
}
