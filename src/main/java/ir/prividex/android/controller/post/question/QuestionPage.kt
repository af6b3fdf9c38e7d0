/*
 * Shows one question and, once it is answered, its answer, a card for a linked post, and buttons
 * to rate the answer. onCreate maps the "question" intent extra into a Question, or finishes when
 * that fails. initUI first resets every view it touches and then applies the question's state. The
 * rating buttons call sendHelpful, which posts the choice to the server asynchronously.
 */
package ir.prividex.android.controller.post.question

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.QuestionService
import app.network.HttpClient
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import app.util2.toPersianDate
import com.squareup.picasso.Picasso
import ir.prividex.android.R
import ir.prividex.android.R.id as ViewIds
import ir.prividex.android.model.model.Question
import org.json.JSONObject

class QuestionPage : FontScaleActivity() {

    var question: Question = Question()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_question)

        try {
            // A missing extras bundle throws here, and the outer catch closes the page.
            val data = intent.extras!!.getString("question")
            // Unparsable data falls back to an empty object
            val json = try {
                JSONObject(data)
            } catch (e: Exception) {
                JSONObject()
            }
            this.question = JsonModel.fromJson(json, Question::class.java)
        } catch (e: Exception) {
            finish()
            return
        }

        initUI()
    }

    @SuppressLint("SetTextI18n")
    fun initUI() {
        this.setTitleRes(R.string.read_more)

        this.findViewById<TextView>(ViewIds.titleTextView).text = this.question.title
        this.findViewById<TextView>(ViewIds.textTextView).text = this.question.text

        // Removing old cards, restoring full opacity and hiding the answer and rating views gives
        // every call to initUI the same starting state.
        this.findViewById<LinearLayout>(ViewIds.postLayout).removeAllViews()
        this.findViewById<TextView>(ViewIds.appropriateButton).alpha = 1f
        this.findViewById<TextView>(ViewIds.inappropriateButton).alpha = 1f
        this.findViewById<LinearLayout>(ViewIds.helpfulLayout).visibility = View.GONE
        this.findViewById<TextView>(ViewIds.answerTextView).visibility = View.GONE

        if (question.isAnswered()) {
            val answerTextView = this.findViewById<TextView>(ViewIds.answerTextView)
            // The answer text is always set, but the view is made visible only when the answer is
            // non-empty.
            answerTextView.text = getString(R.string.answer) + ": " + this.question.answer
            if (this.question.answer.isNotEmpty())
                answerTextView.visibility = View.VISIBLE

            val post = this.question.post
            if (post != null) {
                val postLayout = this.findViewById<LinearLayout>(ViewIds.postLayout)
                val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // Inflating with a null parent means the item's root layout_ attributes are
                // ignored, and addView then uses postLayout's default parameters.
                val layout = inflater.inflate(R.layout.layout_big_post_item, null)

                layout.findViewById<TextView>(ViewIds.titleTextView).text = post.title
                layout.findViewById<TextView>(ViewIds.timeTextView).text = post.createTime.toPersianDate()
                val imageImageView = layout.findViewById<ImageView>(ViewIds.imageImageView)
                val image: String = post.image
                if (!TextUtils.isEmpty(image)) {
                    Picasso.with(this@QuestionPage).load(image).into(imageImageView, null)
                }

                // A click on the card is handed to PostClickListener together with the linked
                // post.
                layout.setOnClickListener(PostClickListener(this, post))

                postLayout.addView(layout)
            }

            this.findViewById<LinearLayout>(ViewIds.helpfulLayout).visibility = View.VISIBLE
            // A value of 1 means appropriate and 2 means inappropriate. The button for the
            // opposite choice is dimmed to 0.3: for example, helpful == 1 dims
            // inappropriateButton, while appropriateButton stays at 1. Any other value leaves both
            // buttons at full opacity.
            this.findViewById<TextView>(ViewIds.appropriateButton).setOnClickListener { sendHelpful(this, 1) }
            if (this.question.helpful == 2)
                this.findViewById<TextView>(ViewIds.appropriateButton).alpha = .3f
            this.findViewById<TextView>(ViewIds.inappropriateButton).setOnClickListener { sendHelpful(this, 2) }
            if (this.question.helpful == 1)
                this.findViewById<TextView>(ViewIds.inappropriateButton).alpha = .3f
        }
    }

    companion object {
        /**
         * For question id 42 and a choice of 1, this posts {"helpful":1} to baseUrl +
         * "/42/helpful" with the auth token. The response goes to SendHelpfulCallback, which holds
         * the page.
         */
        fun sendHelpful(page: QuestionPage, helpful: Int) {
            HttpClient.instance.postAsyncWithToken(
                QuestionService.baseUrl + "/" + page.question.id + "/helpful",
                JSONObject().put("helpful", helpful),
                SendHelpfulCallback(page)
            )
        }
    }

}
