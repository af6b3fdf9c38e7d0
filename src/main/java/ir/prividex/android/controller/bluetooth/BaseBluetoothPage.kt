/*
 * Base activity for bluetooth search pages. Subclasses supply startSearch, stopSearch and view
 * lookup, while the base ties the search to the page's lifetime and lazily owns one
 * BluetoothHelper.
 */
package ir.prividex.android.controller.bluetooth

import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.ui.activity.FontScaleActivity
import ir.prividex.android.R
import ir.prividex.android.helper.BluetoothHelper

/**
 * A page that searches for the bluetooth devices nearby from its start until it closes. The
 * enable button shows while location is off; a tap searches again (and asks for location).
 */
abstract class BaseBluetoothPage : FontScaleActivity() {
    private var helper: BluetoothHelper? = null

    /**
     * Created on first use and then reused, so one page keeps one helper and its record of seen
     * devices.
     */
    fun bluetoothHelper(): BluetoothHelper = helper ?: BluetoothHelper(this).also { helper = it }

    abstract fun getCachedView(id: Int): View?

    abstract fun startSearch()

    abstract fun stopSearch()

    fun retrySearch() {
        // Stops and then starts, so a retry always begins a fresh search.
        stopSearch()
        startSearch()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth)
        setTitleRes(R.string.bluetooth_search)
        (getCachedView(R.id.enableButton) as TextView).setOnClickListener { retrySearch() }
        startSearch()
    }

    override fun onDestroy() {
        stopSearch()
        super.onDestroy()
    }
}
