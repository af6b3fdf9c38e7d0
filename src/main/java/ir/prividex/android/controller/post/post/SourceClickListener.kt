/*
 * Forwards a tap to UrlLauncher with the source of the post that PostPage shows.
 */
package ir.prividex.android.controller.post.post

import android.view.View
import app.util2.UrlLauncher

/**
 * Opens the post's source link.
 */
class SourceClickListener(val page: PostPage) : View.OnClickListener {

    override fun onClick(v: View?) {
        UrlLauncher.openUrl(page, page.post.source)
    }
}
