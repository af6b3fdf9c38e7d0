/*
 * Activity that decodes an UpdateInfo from its intent, shows its title and description, and hands
 * the button to UpdateClickListener.
 */
package ir.prividex.android.controller.update

import android.os.Bundle
import app.model.UpdateInfo
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import app.update.UpdateClickListener
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_update.*
import org.json.JSONObject

/**
 * The forced update: shows the update from the "version" extra (UpdateInfo as JSON); the button
 * opens its URL.
 */
class UpdatePage : FontScaleActivity() {

    /**
     * Assigned at the start of onCreate, before the listener that receives this page is attached.
     */
    lateinit var updateInfo: UpdateInfo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)

        // A missing extra parses as an empty object instead of failing.
        updateInfo = JsonModel.fromJson(JSONObject(intent.getStringExtra("version") ?: "{}"), UpdateInfo::class.java)
        updateTitleTextView.text = updateInfo.title
        updateDescriptionTextView.text = updateInfo.description
        updateButton.setOnClickListener(UpdateClickListener(this))
    }
}
