/*
 * Handles the update-check reply for the HomePage by parsing a successful body into UpdateInfo and
 * acting only when that version is newer than the running one. A forced update opens UpdatePage
 * with the info passed as JSON. An optional one shows an alert dialog whose confirm button opens
 * the update link. It reports itself as always online and gives no activity, so homePage is the
 * context for every intent and dialog.
 */
package app.home.listeners

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import app.model.UpdateInfo
import app.network.ApiHost
import app.network.ApiResponse
import app.util.DismissDialogListener
import app.util.RunAndDismissListener
import app.util2.AppContextHolder
import app.util2.UrlLauncher
import ir.prividex.android.R
import ir.prividex.android.controller.home.HomePage
import ir.prividex.android.controller.update.UpdatePage

class UpdateResponseHandler(val homePage: HomePage) : ApiHost {

    override fun isOnline(): Boolean {
        return true
    }

    override fun isLoading() :Boolean{
        return super.isLoading()
    }

    override fun getActivity() = null

    override fun handleResponse(response: ApiResponse) {
        // A failed response, a body that does not parse, or a version that is not newer all end
        // without any UI.
        if (response.isSuccessful) {
            response.parseBody(UpdateInfo::class.java)?.let {
                if(it.isNewerThanCurrent){
                    if(it.isForceUpdateRequired){
                        homePage.startActivity(
                            Intent(homePage, UpdatePage::class.java)
                            .putExtras(Bundle().apply {
                                // UpdatePage receives the whole UpdateInfo serialized as JSON
                                // under the "version" key.
                                putString("version", it.toJson().toString());
                            })
                        )
                    }else{
                        val msg = it.description
                        val onConfirm = Runnable {
                            // With an empty url the runnable does nothing, so confirm opens no
                            // link.
                            if (it.url.length > 0) UrlLauncher.openUrl(
                                homePage,
                                it.url
                            )
                        }
                        // alert dialog with a close button and a confirm button that runs onConfirm
                        val layoutInflater = homePage.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                        val view = layoutInflater.inflate(R.layout.dialog_alert, null)
                        view.findViewById<ImageView>(R.id.iconImageView).setImageResource(R.drawable.image_update_primary)
                        val context = AppContextHolder.context
                        view.findViewById<TextView>(R.id.titleTextView).text =
                            if (context == null) "" else context.getString(R.string.update)
                        view.findViewById<TextView>(R.id.descriptionTextView).text = msg
                        val dialog = Dialog(homePage)
                        // The transparent window background leaves only the inflated layout
                        // visible, without the default dialog background.
                        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        // Android requires window features to be requested before content is set,
                        // so this call must stay ahead of setContentView or it throws.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        dialog.setContentView(view)
                        dialog.show()
                        view.findViewById<ImageView>(R.id.closeButton).setOnClickListener(DismissDialogListener(dialog))
                        view.findViewById<TextView>(R.id.confirmButton).setOnClickListener(RunAndDismissListener(onConfirm, dialog))
                    }

                }
            }
        }
    }

}
