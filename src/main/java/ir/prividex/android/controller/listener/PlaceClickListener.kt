/*
 * Click handler for a place item; it serializes the place it was built with and opens PlacePage.
 */
package ir.prividex.android.controller.listener

import android.app.Activity
import android.content.Intent
import android.view.View
import ir.prividex.android.controller.place.PlacePage
import ir.prividex.android.model.model.Place

/**
 * Opens the place's page, handing the place over as JSON in the "place" extra.
 */
class PlaceClickListener(val activity: Activity, val place: Place) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The place is serialized at the moment of the tap, so the page gets its state at that
        // time.
        activity.startActivity(Intent(activity, PlacePage::class.java).putExtra("place", place.toJson().toString()))
    }
}
