/*
 * Shows one person's home screen. loadContent reads the person from the "person" JSON argument,
 * and onThrottledClick then wires the health, scan and QR buttons, the history button and the
 * health-state panel from that person and the current user. The fragment is registered on the
 * default EventBus only between onStart and onStop. While registered, a UserUpdatedEvent reloads
 * the person by id from AccountManager and calls onThrottledClick again to redraw. On first use an
 * "add_event" tour is also shown.
 */
package app.family.listeners

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.events.sync.EventRepository
import app.model.Person
import app.network.JsonModel
import app.ui.fragment.ThrottledFragment
import app.util.TourHelper
import app.util2.AppContextHolder
import ir.prividex.android.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class HomeFragment : ThrottledFragment() {

    /**
     * Starts as an empty Person. loadContent replaces it from the arguments, and onMessageEvent
     * may replace it later, so read it only after loadContent has run.
     */
    @JvmField var person: Person = Person()


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Paired with the unregister in onStop, so updates arrive only while the fragment is
        // started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * MAIN thread mode runs the handler on the UI thread, which it needs because it rewrites
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AccountManager.UserUpdatedEvent?) {
        if (event != null) {
            // If no person with this id is found, the old copy is kept but the view is still
            // redrawn.
            AccountManager.shared.findPersonById(person.id)
                ?.let { person = it }
            onThrottledClick()
        }
    }

    override fun onThrottledClick() {

        // The first argument of PersonActionClickListener selects the action: 0 for health, 1 for
        // scan and 2 for QR.
        view!!.findViewById<LinearLayout>(R.id.healthButton).setOnClickListener(
            PersonActionClickListener(
                0,
                this
            )
        )
        // Scanning and the QR code are only offered for the primary person
        if (person.id != AccountManager.shared.getPrimaryPerson()?.id) {
            // With no primary person the right side is null, so a non-null person.id never matches
            // it and the button is hidden.
            view!!.findViewById<LinearLayout>(R.id.scanButton).visibility = View.GONE
        }
        view!!.findViewById<LinearLayout>(R.id.scanButton).setOnClickListener(
            PersonActionClickListener(
                1,
                this
            )
        )
        if (person.id != AccountManager.shared.getPrimaryPerson()?.id) {
            view!!.findViewById<LinearLayout>(R.id.qrButton).visibility = View.GONE
        }
        view!!.findViewById<LinearLayout>(R.id.qrButton).setOnClickListener(
            PersonActionClickListener(
                2,
                this
            )
        )
        // Both branches set visibility, so a permission change seen on a later redraw shows or
        // hides the button either way.
        if (!AccountManager.shared.currentUser.canViewHealthEventHistory()) {
            view!!.findViewById<TextView>(R.id.healthEventHistoryButton).visibility = View.GONE
        } else {
            view!!.findViewById<TextView>(R.id.healthEventHistoryButton).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.healthEventHistoryButton)
                .setOnClickListener(HealthEventsButtonListener(this))

        }

        // An empty last-sync label hides the whole health-state panel, so its contents are filled
        // in only when a label exists.
        if (EventRepository.instance.getLastSyncLabel().isEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.healthStateView).visibility = View.GONE
        } else {
            view!!.findViewById<LinearLayout>(R.id.healthStateView).visibility = View.VISIBLE
            val colorRes: Int = person.healthStateColor
            // When no activity is held the colour falls back to 0, which Android treats as fully
            // transparent text.
            val color = AppContextHolder.activity?.resources?.getColor(colorRes)
                ?: 0
            view!!.findViewById<TextView>(R.id.healthStateTextView).setText(person.description)
            view!!.findViewById<TextView>(R.id.healthStateTextView).setTextColor(color)
            view!!.findViewById<ImageView>(R.id.healthStateImageView)
                .setImageResource(person.healthStateImage)
            // The sync label is placed into the last_sync_time format string.
            view!!.findViewById<TextView>(R.id.lastSyncTimeTextView).setText(
                getString(
                    R.string.last_sync_time,
                    EventRepository.instance.getLastSyncLabel()
                )
            )
            view!!.findViewById<TextView>(R.id.lastSyncTimeTextView).setOnClickListener(
                SyncButtonListener(this)
            )
        }


        // Shown only while the "add_event" key is not yet marked shown. It is anchored on the
        // health button and given QrTourGuideRunnable as its last argument.
        if (!TourHelper.isTourShown("add_event")) {

            TourHelper.showTour(
                activity,
                "add_event",
                requireView().findViewById(R.id.healthButton),
                R.string.add_event_tour_guide,
                QrTourGuideRunnable(this)
            )

        }
    }

    /**
     * Missing arguments make arguments!! throw, and the outer catch returns with person unchanged.
     * A null or malformed string falls back to an empty JSONObject, so JsonModel builds a Person
     * from no fields.
     */
    override fun loadContent() {
        layoutRes = R.layout.fragment_person

        try {
            val json = arguments!!.getString("person")
            person = JsonModel.fromJson(
                try {
                    JSONObject(json!!)
                } catch (e: Exception) {
                    JSONObject()
                }, Person::class.java
            )
        } catch (ignore: Exception) {
            return
        }

    }

}
