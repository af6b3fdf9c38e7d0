/*
 * Shows the About page as HTML in a WebView. It first renders whatever about text is cached
 * locally, then requests fresh data from the about endpoint. The callback for that request
 * receives a refresher bound to this page.
 */
package ir.prividex.android.controller.about

import android.graphics.Color
import android.os.Bundle
import android.webkit.WebSettings
import app.account.api.AboutDataCallback
import app.account.api.AboutEndpoints
import app.ui.about.AboutPageRefresher
import app.util2.getString2
import app.network.HttpClient
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_about.*

class AboutPage : FontScaleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setTitleRes(R.string.about_us)
        // Cached content is rendered before the network request is sent, so the page shows
        // something even if the request fails or is slow.
        loadAboutData()

        HttpClient.instance.getAsync(
            AboutEndpoints.aboutUrl,
            AboutDataCallback(AboutPageRefresher(this), this)
        )
    }

    fun loadAboutData() {
        val rawData = getString2("about_data")
        // If nothing is cached yet, the WebView is left as it was.
        if (rawData.isNotEmpty()) {
            // Both font-family declarations are removed regardless of case, so the page template's
            // own font applies.
            val data = rawData.replace("font-family: Roboto;", "", true)
                .replace("font-family: IranSans;", "", true)
            // Initial scale 1 together with overview mode and wide viewport makes the content fit
            // the screen width.
            webView.setInitialScale(1)
            webView.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            webView.settings.loadWithOverviewMode = true
            webView.settings.useWideViewPort = true
            // The cleaned text is inserted as the format argument of the html_config string, and
            // the result is loaded with an empty base URL.
            webView.loadDataWithBaseURL(
                "",
                getString(R.string.html_config, data),
                "text/html",
                "UTF-8", ""
            )
            webView.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    companion object {
        const val DEFAULT_ID = 0
    }
}
