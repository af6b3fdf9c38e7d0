/*
 * Shows one news post in full. It reads a JSON string from the "news" intent extra and maps it
 * into a Post through JsonModel. It then fills the title, cover image, source link, Persian date
 * and an HTML body in a WebView. If the extras are missing or mapping fails, the activity finishes
 * before any view is filled.
 */
package ir.prividex.android.controller.post.post

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import app.util2.toPersianDate
import com.squareup.picasso.Picasso
import ir.prividex.android.R
import ir.prividex.android.R.id as ViewIds
import ir.prividex.android.model.model.Post
import org.json.JSONObject

class PostPage : FontScaleActivity() {

    var post: Post = Post()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post)

        try {
            // The `!!` throws when the activity was started without extras, and the outer catch
            // then closes the page.
            val news = intent.extras!!.getString("news")
            // Unparsable data falls back to an empty object
            val json = try {
                JSONObject(news)
            } catch (e: Exception) {
                JSONObject()
            }
            this.post = JsonModel.fromJson(json, Post::class.java)
        } catch (e: Exception) {
            // Returning right after finish keeps the rest of onCreate from binding views to an
            // empty default Post.
            finish()
            return
        }

        this.setTitleRes(R.string.read_more)

        this.findViewById<TextView>(ViewIds.titleTextView).text = this.post.title

        val imageImageView = findViewById<ImageView>(ViewIds.imageImageView)
        val image: String = this.post.image
        if (!TextUtils.isEmpty(image)) {
            Picasso.with(this).load(image).into(imageImageView, null)
        }

        // The source view is hidden only for an exactly empty string, but the click listener is
        // attached in every case.
        if (this.post.source == "")
            this.findViewById<TextView>(ViewIds.sourceTextView).visibility = (View.GONE)
        this.findViewById<TextView>(ViewIds.sourceTextView).setOnClickListener(SourceClickListener(this))

        this.findViewById<TextView>(ViewIds.timeTextView).text = this.post.createTime.toPersianDate()

        val webView = this.findViewById<WebView>(ViewIds.webView)
        // Both replacements ignore case, so "FONT-FAMILY: roboto;" is removed too, leaving only
        // the fonts set by the wrapper template or the WebView.
        val content = this.post.content.replace("font-family: Roboto;", "", true)
            .replace("font-family: IranSans;", "", true)

        // A scale of 1 together with overview mode and a wide viewport makes the WebView zoom out
        // until the page width fits the screen.
        webView.setInitialScale(1)

        val webSettings = webView.getSettings()
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        // The cleaned content is inserted as the format argument of the html_config string
        // resource, with empty base and history URLs.
        webView.loadDataWithBaseURL("", getString(R.string.html_config, content), "text/html", "UTF-8", "")
        this.findViewById<WebView>(ViewIds.webView).setBackgroundColor(Color.TRANSPARENT)
    }

}
