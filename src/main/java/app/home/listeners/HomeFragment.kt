/*
 * Builds the home screen. loadContent picks the layout. onThrottledClick wires the navigation
 * buttons, shows the scan and QR buttons only when AccountManager has a primary person, requests
 * fresh patient data and starts the map-then-me tour. setupPatientsButton shows the patients area
 * only when the saved CountrySummary's iran stats have data; tapping it flips the shared showTotal
 * flag between totals and daily changes, then redraws the texts and chart. drawTrendChart and
 * updateSummaryTexts each reload the saved summary and parse its lastUpdate themselves.
 * DateAxisFormatter maps chart x positions back to dates, counting back from that update date.
 */
package app.home.listeners

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Typeface
import android.text.format.DateUtils.DAY_IN_MILLIS
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.account.api.AccountManager
import app.account.api.InfectedEndpoints
import app.account.api.PatientsDataCallback
import app.model.CountrySummary
import app.model.PatientStats
import app.network.HttpClient
import app.ui.EditTextUtils
import app.ui.fragment.ThrottledFragment
import app.util.TourHelper
import app.util2.AppContextHolder
import app.util2.toTehranTime
import com.github.mikephil.charting.charts.LineChart
import ir.prividex.android.R
import o.d.a.a.d.f
import o.d.a.a.d.g
import o.d.a.a.d.h
import o.d.a.a.e.d
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class HomeFragment : ThrottledFragment() {
    override fun loadContent() {
        layoutRes = R.layout.fragment_home
    }

    override fun onThrottledClick() {
        // The integer given to HomeNavClickListener is what tells the four buttons apart: 0 for
        // me, 1 for map, 2 for share and 3 for about.
        requireView().findViewById<LinearLayout>(R.id.meButton).setOnClickListener(HomeNavClickListener(0, this))
        requireView().findViewById<LinearLayout>(R.id.mapButton).setOnClickListener(HomeNavClickListener(1, this))

        // The scan and QR buttons are only shown when there is a primary person.
        requireView().findViewById<LinearLayout>(R.id.scanButton).visibility = View.GONE

        // Hiding the button first and showing it only for a non-null person means a repeated call,
        // such as the one MeTourStarter makes, hides it again if there is no longer a primary
        // person.
        run {
            val primaryPerson = AccountManager.shared.getPrimaryPerson()

            if (primaryPerson != null) {
                requireView().findViewById<LinearLayout>(R.id.scanButton).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.scanButton)
                    .setOnClickListener(PersonQrClickListener(0, primaryPerson, this))
            }
        }

        requireView().findViewById<LinearLayout>(R.id.qrButton).visibility = View.GONE

        // Same pattern as the scan button, but the person is looked up again and
        // PersonQrClickListener gets 1 instead of 0.
        run {
            val primaryPerson = AccountManager.shared.getPrimaryPerson()

            if (primaryPerson != null) {
                requireView().findViewById<LinearLayout>(R.id.qrButton).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.qrButton)
                    .setOnClickListener(PersonQrClickListener(1, primaryPerson, this))
            }
        }

        requireView().findViewById<LinearLayout>(R.id.shareButton).setOnClickListener(HomeNavClickListener(2, this))

        requireView().findViewById<LinearLayout>(R.id.aboutButton).setOnClickListener(HomeNavClickListener(3, this))

        // Draws from the previously saved summary right away, so older data is visible until the
        // request below finishes.
        setupPatientsButton()

        // The callback redraws the patients views when the request completes.
        HttpClient.instance.enqueue(
            InfectedEndpoints.infectedUrl, HttpClient.GET_METHOD, null, null,
            PatientsDataCallback(
                Runnable {
                    // The request can finish after the view is gone, and requireView would then
                    // throw, so the redraw is skipped. The activity is handed to the callback only
                    // once the map tour has been shown, otherwise null.
                    if (isViewCreated) {
                        setupPatientsButton()
                    }
                },
                if (TourHelper.isTourShown("map")) activity else null
            )
        )

        // Show the map tour first, then the me tour.
        TourHelper.showTour(activity, "map", requireView().findViewById<LinearLayout>(R.id.mapButton), R.string.map_tour_guide, MeTourStarter(this))
    }

    /**
     * When there is no data the listener is not set and the button is hidden. showTotal lives in
     * the companion object, so the chosen mode is shared by every instance and survives recreating
     * the fragment.
     */
    @SuppressLint("SetTextI18n")
    fun setupPatientsButton() {
        if (CountrySummary.loadSaved().iran.hasData()) {
            requireView().findViewById<LinearLayout>(R.id.patientsButton).setOnClickListener {
                // Each tap toggles between totals and daily changes; both the texts and the chart
                // are rebuilt from the saved data.
                showTotal = !showTotal
                updateSummaryTexts(showTotal)
                drawTrendChart(showTotal)
            }
            requireView().findViewById<LinearLayout>(R.id.patientsButton).visibility = View.VISIBLE
            updateSummaryTexts(showTotal)
            drawTrendChart(showTotal)
        } else {
            requireView().findViewById<LinearLayout>(R.id.patientsButton).visibility = View.GONE
        }
    }

    /**
     * Does nothing when the saved stats have no data. Each series becomes one h of f points, with
     * x set to the point's index. In daily mode each value minus the previous one is plotted:
     * patients 10, 15, 22 give 10, 5, 7. Total mode gives 10, 15, 22.
     */
    fun drawTrendChart(isTotal: Boolean) {
        val countrySummary = CountrySummary.loadSaved()
        val iran = countrySummary.iran

        if (iran.hasData()) {
            // One line per series: patients, recovered and dead.
            val originalValueSets = arrayOf(iran.patients, iran.recovered, iran.dead)
            val lineSets: Array<h?> = arrayOfNulls(originalValueSets.size)

            for (i in originalValueSets.indices) {
                val currentSet: List<Number> = originalValueSets[i]
                // Starting at 0 makes the first daily value equal to the first total.
                var lastValue = 0
                val copiedSet = ArrayList<f>()

                currentSet.forEachIndexed { index, number ->
                    val value = if (isTotal) number.toInt().toFloat() else (number.toInt() - lastValue).toFloat()
                    copiedSet.add(f(index.toFloat(), value))
                    // The raw total is kept, not the plotted value, so each difference is against
                    // the previous cumulative count; a falling total gives a negative point.
                    lastValue = number.toInt()
                }
                lineSets[i] = h(copiedSet, "")
            }
            // Index-aligned with the series order above: patients, recovered, dead.
            val lineColorIds = arrayOf(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryDisable)

            for (i in lineSets.indices) {
                lineSets[i]?.z = o.d.a.a.j.f.d(3f)
                lineSets[i]?.E = o.d.a.a.j.f.d(3f)
                lineSets[i]?.A = true
                lineSets[i]?.j = false
                lineSets[i]?.I = false
                lineSets[i]?.let { lineSet ->
                    val color = AppContextHolder.activity?.resources?.getColor(lineColorIds[i]) ?: 0
                    // The list is created when missing and cleared, so it ends up holding exactly
                    // this one color.
                    if (lineSet.a == null) {
                        lineSet.a = ArrayList()
                    }
                    lineSet.a.clear()
                    lineSet.a.add(color)
                }
                lineSets[i]?.x = AppContextHolder.activity?.resources?.getColor(lineColorIds[i]) ?: 0
                lineSets[i]?.y = 150
            }

            val lineChart: LineChart = requireView().findViewById(R.id.lineChart)
            lineChart.setScaleEnabled(false)

            lineChart.setBorderWidth(0f)

            lineChart.xAxis.a = true
            lineChart.xAxis.h_2 = Color.TRANSPARENT
            lineChart.xAxis.E = o.d.a.a.c.h.a_2.BOTTOM_INSIDE
            lineChart.xAxis.e_3 = o.d.a.a.j.f.d(12f)
            lineChart.xAxis.c = o.d.a.a.j.f.d(10f)
            // The font is loaded from assets only once and cached in EditTextUtils.typeface; the
            // legend below reuses it.
            val context = activity!!
            if (EditTextUtils.typeface == null) {
                EditTextUtils.typeface = Typeface.createFromAsset(context.assets, "fonts/FontRegular.ttf")
            }
            lineChart.xAxis.d_4 = EditTextUtils.typeface!!

            // lastUpdate is read as a yyyy-MM-dd day at midnight GMT. A ParseException clears the
            // calendar, and the current time is used instead.
            var currentDate: Calendar? = null
            try {
                currentDate = Calendar.getInstance()
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
                sdf.timeZone = TimeZone.getTimeZone("GMT")
                currentDate.time = sdf.parse(countrySummary.lastUpdate)
            } catch (e: ParseException) {
                currentDate = null
            }
            val lastDateInMillis = if (currentDate != null) {
                currentDate.time.time
            } else {
                Calendar.getInstance().time.time// Default to today
            }
            // The last chart point is pinned to lastDateInMillis, and each earlier index lies one
            // DAY_IN_MILLIS before the next.
            lineChart.xAxis.g = DateAxisFormatter(iran, lastDateInMillis, DAY_IN_MILLIS)

            lineChart.axisLeft.a = false
            lineChart.axisRight.a = false
            lineChart.description.a = false
            lineChart.setMinOffset(0f)

            // All three entries were filled in the loop above, so the data always gets patients,
            // recovered and dead in that order.
            lineChart.data = g(lineSets[0], lineSets[1], lineSets[2])

            lineChart.setDrawMarkers(false)
            lineChart.legend.a = false
            val legendContext = activity!!
            if (EditTextUtils.typeface == null) {
                EditTextUtils.typeface = Typeface.createFromAsset(legendContext.assets, "fonts/FontRegular.ttf")
            }
            lineChart.legend.d_4 = EditTextUtils.typeface!!

            // Start the left axis at zero.
            val axisLeft = lineChart.axisLeft
            axisLeft.y = true
            axisLeft.A = 0f
            axisLeft.B = Math.abs(axisLeft.z - 0f)

            // Forces a redraw, so the new data and settings take effect even when the chart was
            // already showing.
            lineChart.invalidate()
        }
    }

    /**
     * Parses lastUpdate the same way drawTrendChart does. On a ParseException the date text is not
     * touched and keeps whatever it showed before, which may be the other mode's label.
     */
    fun updateSummaryTexts(isTotal: Boolean) {
        val countrySummary = CountrySummary.loadSaved()
        val iran = countrySummary.iran

        var lastUpdate: Calendar? = null
        try {
            lastUpdate = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            sdf.timeZone = TimeZone.getTimeZone("GMT")
            lastUpdate.time = sdf.parse(countrySummary.lastUpdate)
        } catch (e: ParseException) {
            lastUpdate = null
        }
        // Show the update date in the Persian calendar, Tehran time; an unreadable date is left out.
        if (lastUpdate != null) {
            val persianDate = lastUpdate.toTehranTime()

            requireView().findViewById<TextView>(R.id.lastUpdateTextView).text = getString(
                if (isTotal) R.string.last_update_total else R.string.last_update_daily,
                "${persianDate.day} ${persianDate.monthName()} ${persianDate.year}"
            )
        }

        // Total mode fills the string with the latest cumulative count and the daily change; daily
        // mode passes only the daily change. The same split is used for deaths and recovered
        // below.
        requireView().findViewById<TextView>(R.id.patientsTextView).text = if (isTotal) {
            getString(R.string.patients_title_total, iran.getLatestPatients().toString(), iran.getDailyPatients().toString())
        } else {
            getString(R.string.patients_title_daily, iran.getDailyPatients().toString())
        }

        requireView().findViewById<TextView>(R.id.deadTextView).text = if (isTotal) {
            getString(R.string.dead_title_total, iran.getLatestDead().toString(), iran.getDailyDeaths().toString())
        } else {
            getString(R.string.dead_title_daily, iran.getDailyDeaths().toString())
        }

        requireView().findViewById<TextView>(R.id.recoveredTextView).text = if (isTotal) {
            getString(R.string.recovered_title_total, iran.getLatestRecovered().toString(), iran.getDailyRecovered().toString())
        } else {
            getString(R.string.recovered_title_daily, iran.getDailyRecovered().toString())
        }
    }

    /**
     * Only the patients series length is used, so positions are counted against it. Positions
     * below 3 and above size minus 4 get no label: with 10 points only 3 to 6 are labelled.
     * Position 9 maps to startMillis itself, and position 3 to six days earlier.
     */
    class DateAxisFormatter(private val stats: PatientStats, private val startMillis: Long, private val dayMillis: Long) : d() {
        override fun a(value: Float, axis: o.d.a.a.c.a_2?): String {
            if (value < 3 || value > stats.patients.size - 4) {
                return ""
            }

            val calendar = Calendar.getInstance()
            calendar.timeInMillis = startMillis - (stats.patients.size - value - 1).toLong() * dayMillis
            val persianDate = calendar.toTehranTime()
            // Keeps the last two digits of the year and adds 1 to month because it is zero-based.
            // No zero padding is applied.
            return persianDate.year.toString().substring(2) + '/' + (persianDate.month + 1) + '/' + persianDate.day;// YY/MM/DD
        }

    }

    companion object {
        /**
         * Starts true, so totals are shown until the patients button is first tapped.
         */
        var showTotal = true
    }
}
