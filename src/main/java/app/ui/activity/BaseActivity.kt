/*
 * Base activity that stores itself in AppContextHolder.activity on every create and resume, so the
 * holder points at whichever activity last ran one of them. isActive records whether onDestroy has
 * run. It also builds an action bar from three views the content layout must provide:
 * actionBarLeftBox, actionBarRightBox and actionBarTitleTextView. setTitle clears both boxes, so
 * addActionBarItem must run after it or the added items are removed.
 */
package app.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util2.AppContextHolder
import ir.prividex.android.R
import androidx.appcompat.app.AppCompatActivity

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    /**
     * True from onCreate until onDestroy begins; it is cleared before super.onDestroy runs.
     */
    var isActive = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppContextHolder.activity = this
        isActive = true
    }

    override fun onDestroy() {
        isActive = false
        super.onDestroy()
    }

    override fun onResume() {
        // Stores this activity again, so one returning to the front replaces whichever activity
        // was stored meanwhile.
        AppContextHolder.activity = this
        super.onResume()
    }

    /**
     * Inflates the item with no parent, appends it after any items already in the left box, and
     * returns it so the caller can change or remove it later.
     */
    fun addActionBarItem(iconRes: Int, listener: View.OnClickListener): View {

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_action_bar_item, null)

        val iconImageView = view.findViewById<ImageView>(R.id.imageView)
        iconImageView.setImageResource(iconRes)

        view.setOnClickListener(listener)

        val actionBarLeftBox = findViewById<LinearLayout>(R.id.actionBarLeftBox)
        actionBarLeftBox.addView(view)

        return view
    }

    fun setTitleRes(textId: Int) {
        setTitle(getString(textId))
    }

    /**
     * The back icon goes into the right box and is wired to onBackPressed through
     * BackClickListener.
     */
    fun setTitle(title: String) {
        findViewById<LinearLayout>(R.id.actionBarLeftBox).removeAllViews()
        findViewById<LinearLayout>(R.id.actionBarRightBox).removeAllViews()

        val listener = BackClickListener(this)

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_action_bar_item, null)

        val iconImageView = view.findViewById<ImageView>(R.id.imageView)
        iconImageView.setImageResource(R.drawable.icon_back)

        view.setOnClickListener(listener)

        val actionBarRightBox =
            findViewById<LinearLayout>(R.id.actionBarRightBox)
        actionBarRightBox.addView(view)

        val titleTextView =
            findViewById<TextView>(R.id.actionBarTitleTextView)
        titleTextView.text = title
    }
}
