/*
 * Click handler that opens PostPage for a given post, passed as a JSON string.
 */
package ir.prividex.android.controller.post.question

import android.app.Activity
import android.content.Intent
import android.view.View
import ir.prividex.android.controller.post.post.PostPage
import ir.prividex.android.model.model.Post

/**
 * Opens the post under an answer, handing it over as JSON in the "news" extra that PostPage reads.
 */
class PostClickListener(val activity: Activity, val post: Post) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Each tap starts a new PostPage, with the post serialized at that moment.
        activity.startActivity(Intent(activity, PostPage::class.java).putExtra("news", post.toJson().toString()))
    }
}
