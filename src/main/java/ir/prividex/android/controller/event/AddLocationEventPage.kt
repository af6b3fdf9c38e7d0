/*
 * Lets the user pick a location for an event about a person. onCreate reads the person from the
 * "person" intent extra, sets up the map with a standard-day base layer and starts a location
 * request. The my-location button repeats that request with permission prompts allowed. The submit
 * button forwards the person and any known coordinates to AddEventDescriptionPage and closes this
 * page. LocationHelper holds the shared current location and listener, which onDestroy
 * unregisters, and views come from a lazily built id cache.
 */
package ir.prividex.android.controller.event

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import ir.prividex.android.R.id as ViewIds
import ir.prividex.android.helper.LocationHelper
import ir.prividex.android.helper.initMap
import app.model.Person
import org.json.JSONObject
import org.belrotro.services.BelrotroMapStyle
import org.belrotro.services.BelrotroServices
import org.belrotro.ui.MapView

class AddLocationEventPage : FontScaleActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_location_event)

        // Missing extras make the !! throw, which is caught and ends the page. A missing or
        // malformed "person" string instead becomes an empty JSON object, so it reaches
        // JsonModel.fromJson rather than failing here.
        val hasPerson = try {

            val jsonObject = intent.extras!!
                .getString("person")
                .let { json ->

                    try {
                        JSONObject(json)
                    } catch (e: Exception) {
                        JSONObject()
                    }
                }

            person = JsonModel.fromJson(jsonObject, Person::class.java)

            true
        } catch (ignore: Exception) {
            false
        }

        if (!hasPerson) {
            finish()
            return
        }

        setTitleRes(R.string.pick_location)

        // The map view is given its base layer and passed to LocationHelper.initMap. The button
        // listener and a first location request are then set up on it.
        ViewIds.mapView
                .let { getCachedView(it) }
                .let { it as MapView }
                .apply {

                    layers?.add(BelrotroServices.createBaseMap(BelrotroMapStyle.STANDARD_DAY))
                }
                .also {

                    LocationHelper.initMap(it)
                }
                .run {

                    ViewIds.myLocationButton
                            .let { getCachedView(it) }
                            .let { it as ImageView }
                            .setOnClickListener(ClickHandler(0, this@AddLocationEventPage))

                    // Passing false means no permission prompt when the page opens; in this file
                    // the prompt is requested only from the my-location button's handler.
                    startLocationService(false)
                }

        ViewIds.submitButton
                .let { getCachedView(it) }
                .let { it as TextView }
                .setOnClickListener(ClickHandler(1, this))
    }

    /**
     * Index 0 handles the my-location button and 1 the submit button; any other index does
     * nothing.
     */
    class ClickHandler(private val index: Int, private val activity: AddLocationEventPage) : View.OnClickListener {

        override fun onClick(v: View?) {

            @Suppress("NON_EXHAUSTIVE_WHEN")
            when (index) {

                0 -> {
                    activity.apply {

                        ViewIds.myLocationButton
                                .let { getCachedView(it) }
                                .let { it as ImageView }
                                .setBackgroundResource(R.drawable.shape_button_background)

                        startLocationService(true)
                    }
                }

                1 -> {
                    // The person is sent on as JSON text. Latitude and longitude are added only
                    // when LocationHelper already has a location, so the next page may receive
                    // neither.
                    Intent(activity, AddEventDescriptionPage::class.java)
                            .apply {
                                putExtra(
                                "person",
                                activity
                                        .person
                                        .toJson()
                                        .toString()
                            )
                            }
                            .apply {

                                LocationHelper.currentLocation
                                        .takeIf { it != null }
                                        ?.apply {

                                            putExtra("latitude", latitude)
                                            putExtra("longitude", longitude)
                                        }
                            }
                            .run {
                                // The description page's result goes to the page that started this one.
                                addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                                activity.startActivity(this)
                            }

                    // This page closes as soon as the description page is started, so the user
                    // does not return to it.
                    activity.finish()
                }
            }
        }
    }

    /**
     * Stops location updates for the shared listener through LocationHelper's manager; if the
     * listener is null, nothing is removed.
     */
    override fun onDestroy() {
        LocationHelper.locationListener?.let { listener ->

            LocationHelper.locationManager?.removeUpdates(listener)
        }

        super.onDestroy()
    }

    /**
     * Repeats the location request without prompting, whatever the user granted, so a newly
     * granted permission takes effect right away.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        startLocationService(false)

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun startLocationService(getPermissions: Boolean) {

        apply {

            // When a location is already known, the button is marked at once. The callback passed
            // below sets the same background when LocationHelper runs it.
            if (LocationHelper.currentLocation != null) {

                ViewIds.myLocationButton
                        .let { getCachedView(it) }
                        .let { it as ImageView }
                        .setBackgroundResource(R.drawable.shape_button_background)
            }

            LocationHelper.requestLocation(this, getPermissions, Runnable {

                ViewIds.myLocationButton
                        .let { getCachedView(it) }
                        .let { it as ImageView }
                        .setBackgroundResource(R.drawable.shape_button_background)
            })
        }
    }

    /**
     * Lazily creates the map and caches findViewById results. A stored null counts as a miss, so
     * an absent id is searched again on every call.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache?.get(id)

        if (view == null) {
            view = findViewById<View>(id)

            viewCache?.put(id, view)
        }

        return view
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Holds an empty Person until onCreate replaces it from the intent. The submit handler
     * serializes it into the next page's intent.
     */
    private var person: Person = Person()
}
