/*
 * Shows one place, passed in as a JSON string under the "place" extra, as a list of "label: value"
 * rows, and hides the card number controls when the place has no card number. The place field is
 * filled from the JSON before any view is touched. If reading the extra or mapping the JSON
 * throws, the activity logs the error, finishes, and builds no UI.
 */
package ir.prividex.android.controller.place

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.network.JsonModel
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import ir.prividex.android.model.model.Place
import kotlinx.android.synthetic.main.activity_place.*
import kotlinx.android.synthetic.main.layout_place_info_item.view.*
import listeners.ActionClickListener
import org.json.JSONObject

class PlacePage : FontScaleActivity() {

    /**
     * The field starts as an empty Place, so it is never null, and onCreate replaces it.
     */
    var place: Place = Place()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place)

        try {
            // If the intent has no extras bundle, this line throws, and the outer catch closes the
            // page.
            val placeJson = intent.extras!!.getString("place")
            // Malformed JSON falls back to an empty object
            val json = try {
                JSONObject(placeJson)
            } catch (e: Exception) {
                JSONObject()
            }
            // An empty object from the fallback above still goes through this mapping; only an
            // exception here or above leads to finish.
            place = JsonModel.fromJson(json, Place::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
            return
        }

        setTitleRes(R.string.place_info)

        // In each pair the value comes first and the label second; the order of the array is the
        // order of the rows on screen.
        val nameValues = arrayOf(
            Pair(place.title, getString(R.string.place_title)),
            Pair(place.employer, getString(R.string.employer)),
            Pair(place.jobtitle, getString(R.string.job_title)),
            Pair(place.error, getString(R.string.error)),
            Pair(place.city, getString(R.string.city)),
            Pair(place.name, getString(R.string.name)),
            Pair(place.phoneNumber, getString(R.string.phone_number)),
            Pair(place.iban, getString(R.string.iban)),
            Pair(place.cardNumber, getString(R.string.card_number)),
            Pair(place.payeeId, getString(R.string.payee_id)),
            Pair(place.amount, getString(R.string.amount)),
            Pair(place.currencyCode, getString(R.string.currency_code)),
            Pair(place.countryCode, getString(R.string.country_code)),
            Pair(place.provinceCode, getString(R.string.province_code)),
            Pair(place.address, getString(R.string.address)),
            Pair(place.postalCode, getString(R.string.postal_code)),
            Pair(place.geoLocation, getString(R.string.geo_location)),
            Pair(place.naturalPersonId, getString(R.string.natural_person_id)),
            Pair(place.legalPersonId, getString(R.string.legal_person_id)),
            Pair(place.vin, getString(R.string.vin)),
            Pair(place.vehicleRegistrationPlate, getString(R.string.vehicle_registration_plate)),
            Pair(place.email, getString(R.string.email)),
            Pair(place.uri, getString(R.string.uri)),
            Pair(place.generator, getString(R.string.generator))
        )

        // Any rows already in the layout are removed first, so it ends up holding only this
        // place's rows.
        mainLayout.removeAllViews()
        for (pair in nameValues) {
            // A field with an empty value gets no row.
            if (pair.first.isEmpty()) continue
            // When a card number is present, any row whose value equals the name or the address is
            // skipped. The match is by value, so a different field that holds the same text is
            // dropped too.
            if (place.cardNumber.isNotEmpty() && (pair.first == place.name || pair.first == place.address)) continue

            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.layout_place_info_item, null)
            view.textView.text = "${pair.second}: ${pair.first}"
            mainLayout.addView(view)
        }

        if (place.cardNumber.isEmpty()) {
            cardNumberLayout.visibility = View.GONE
        }

        // Both buttons use the same listener class and differ only in the integer 0 or 1. They are
        // wired even when the card layout is hidden.
        copyCardNumberButton.setOnClickListener(ActionClickListener(0, this))
        sendCardNumberButton.setOnClickListener(ActionClickListener(1, this))
    }
}
