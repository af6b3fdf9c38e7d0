/*
 * Lists places from the places endpoint in a list view. Tapping a row opens that place, and the
 * add button opens AddPlacePage. initUI sets the title, the adapter and the button. It runs in
 * both onCreate and onResume, so it runs twice on first start, and every return to the screen
 * loads the list again.
 */
package ir.prividex.android.controller.place

import android.app.Activity
import android.content.Intent
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import app.account.api.PlaceEndpoints
import app.config.ApiConfig
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import ir.prividex.android.controller.listener.PlaceClickListener
import ir.prividex.android.model.model.Place
import kotlinx.android.synthetic.main.activity_places.*
import kotlinx.android.synthetic.main.layout_place_item.view.*
import lib.common.helper.ui.adapter.BaseItemAdapter
import lib.common.helper.ui.adapter.BaseItemAdapter.LoadResult

class PlacesPage : FontScaleActivity() {

    inner class PlacesAdapter(activity: Activity) : BaseItemAdapter(activity) {

        override fun createView(item: Any?, position: Int): View {
            // Every item must be a Place; any other type throws ClassCastException.
            return createPlaceItem(item as Place)
        }

        override fun loadPage(page: Int): LoadResult {
            // Page 2 returns an empty result flagged false without sending a request. The page
            // number is not part of the URL, so every other page fetches the same full list.
            if (page == 2) {
                return LoadResult(false, ArrayList<Any?>())
            }

            return ApiConfig.repository.fetch(Place::class.java, PlaceEndpoints.PLACES_URL + "?per_page=-1", -1)
        }
    }

    fun createPlaceItem(place: Place): View {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.layout_place_item, null)
        view.nameTextView.text = place.name
        // Each row gets its own listener, which holds that row's Place.
        view.setOnClickListener(PlaceClickListener(this, place))
        return view
    }

    fun initUI() {
        setTitleRes(R.string.places)
        listView.adapter = PlacesAdapter(this)

        addPlaceButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                startActivity(Intent(this@PlacesPage, AddPlacePage::class.java))
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_places)
        initUI()
    }

    override fun onResume() {
        super.onResume()
        initUI()
    }
}
