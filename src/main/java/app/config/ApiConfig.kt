package app.config

import app.network.JsonModel
import app.network.PageRepository
import com.google.gson.FieldNamingPolicy
import ir.prividex.android.BuildConfig

object ApiConfig {
    val instance get() = this

    // The application id decides between production and development hosts
    var isProduction = BuildConfig.APPLICATION_ID == "ir.prividex.android"

    /**
     * Fixed on first access; a later change to isProduction does not alter domain or URLs.
     */
    val domain = if (isProduction) "prod-host.example" else "dev-host.example"

    /** -Dprividex.server=http://127.0.0.1:8080 points the API and both CDN hosts at one local server. */
    private val server: String? = System.getProperty("prividex.server")

    val cdnUrl = server ?: "https://cdn." + domain

    val cdn2Url = server ?: "https://cdn2." + domain

    var apiUrl = (server ?: "https://api." + domain) + "/api/v1"

    /** Fetches the pages of the server's lists (app.network.PageRepository). */
    val repository = PageRepository()

    fun configureJsonNaming() {
        JsonModel.DEFAULT_POLICY = FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES
    }
}
