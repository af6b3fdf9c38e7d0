/*
 * Hosts the main bottom-navigation screen and picks the fragment that fills mainFrameLayout from
 * the selected tab, the feature flags in AppConfig and whether registration is complete. onCreate
 * reads an optional starting tab from the intent and attaches NavItemSelectListener. It then sets
 * the selected item, which fires that listener for the first tab. It also applies a cached regular
 * font to the navigation labels and starts a request for the version file. onResume rebuilds the
 * fragment for tabs that depend on registration state, and a back press returns to the home tab
 * before it exits.
 */
package ir.prividex.android.controller.home

import android.graphics.Typeface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import app.account.api.AccountManager
import app.account.api.DataVersionUrls
import app.family.list.FamilyFragment
import app.home.listeners.HomeFragment
import app.home.listeners.NavItemSelectListener
import app.home.listeners.UpdateResponseHandler
import app.map.MapFragment
import app.model.AppConfig
import app.network.HttpClient
import app.ui.EditTextUtils
import app.ui.activity.FontScaleActivity
import app.ui.medical.MedicalFragment
import app.ui.register.DisableFeatureFragment
import app.ui.register.RegisterFragment
import app.util.TourHelper
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.internal.BaselineLayout
import ir.prividex.android.R
import kotlinx.android.synthetic.main.activity_home.*

class HomePage : FontScaleActivity() {

    // Menu item id of the current tab, 0 until set; showSelectedFragment reads it to choose which
    // fragment to build.
    var selectedTab = 0
    // Menu item id asked for through the "page" intent extra; onCreate resets it to 0 once it has
    // been applied.
    var page = 0
    var currentFragment: Fragment? = null

    // Builds a new fragment for selectedTab and replaces the container's content. On the me,
    // medical and family tabs, a disabled feature flag gives DisableFeatureFragment with the
    // configured message, and incomplete registration gives RegisterFragment. The map tab checks
    // only its flag, and the home tab always shows HomeFragment.
    fun showSelectedFragment() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = when (selectedTab) {
            R.id.action_me -> {
                if(!AppConfig.load().features.family.isEnable) {
                    DisableFeatureFragment().apply {
                        arguments = bundleOf("message" to AppConfig.load().features.family.message)
                    }
                } else {
                    if (AccountManager.shared.isRegistrationComplete) {

                        // Passes the primary person as JSON under "person"; when there is none,
                        // the fragment gets no arguments.
                        app.family.listeners.HomeFragment().apply {

                            AccountManager.shared.getPrimaryPerson()?.let {
                                arguments = bundleOf("person" to it.toJson().toString())
                            }

                        }

                   } else {
                        RegisterFragment()
                    }
                }

            }
            R.id.action_medical -> {
                if(!AppConfig.load().features.medical.isEnable) {
                    DisableFeatureFragment().apply {
                        arguments = bundleOf("message" to AppConfig.load().features.medicalNotice.message)
                    }
                } else {
                    if (AccountManager.shared.isRegistrationComplete)
                        MedicalFragment()
                    else
                        RegisterFragment()
                }
            }
            R.id.action_family -> {
                if(!AppConfig.load().features.family.isEnable) {
                    DisableFeatureFragment().apply {
                        arguments = bundleOf("message" to AppConfig.load().features.family.message)
                    }
                } else {
                    if (AccountManager.shared.isRegistrationComplete)
                        FamilyFragment()
                    else
                        RegisterFragment()
                }
            }
            R.id.action_map -> {
                if(!AppConfig.load().features.map.isEnable) {
                    DisableFeatureFragment().apply {
                        arguments = bundleOf("message" to AppConfig.load().features.map.message)
                    }
                } else {
                    MapFragment()
                }
            }
            R.id.action_home -> HomeFragment()
            else -> null
        }

        // For an unknown tab id this stores null and the commit below carries no replace, so the
        // fragment already in the container stays.
        currentFragment = fragment
        fragment?.also { frag ->
            fragmentTransaction.replace(R.id.mainFrameLayout, frag)
        }
        fragmentTransaction.commit()
    }

    override fun onBackPressed() {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigation)

        // Exits when the tour flag is set or the home tab is already selected. Otherwise the press
        // only moves to the home tab, and setting selectedItemId goes through the item-selected
        // listener.
        if (TourHelper.tourShown || bottomNavigationView.selectedItemId == R.id.action_home) {
            ExitHelper.exit()
        } else {
            bottomNavigationView.selectedItemId = R.id.action_home
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)

        try {
            // getInt gives 0 for an absent key, so only missing extras throw; the catch leaves
            // page at 0, which selects the home tab.
            page = intent.extras?.getInt("page") ?: throw NullPointerException()
        } catch (ex: Exception) { }

        bottomNavigation.setOnNavigationItemSelectedListener(NavItemSelectListener(this))

        // The listener is attached first, so setting selectedItemId here makes it handle the
        // initial selection. Clearing page afterwards means no requested tab is left pending.
        if(page != 0) {
            bottomNavigation.selectedItemId = page
            page = 0
        } else {
            bottomNavigation.selectedItemId = R.id.action_home
        }

        // Apply the regular font to the bottom navigation labels
        val menuView = bottomNavigation.getChildAt(0) as ViewGroup
        // Walks down from the menu view to each item view, then to the BaselineLayout children
        // that hold the labels. The font is read from assets only once and kept in
        // EditTextUtils.typeface for every later label.
        for (i in 0 until menuView.childCount) {
            val itemView = menuView.getChildAt(i) as ViewGroup
            for (j in 0 until itemView.childCount) {
                val largeLabel = itemView.getChildAt(j)
                if (largeLabel is BaselineLayout) {
                    for (k in 0 until largeLabel.childCount) {
                        val label = largeLabel.getChildAt(k)
                        if (label is TextView) {
                            if (EditTextUtils.typeface == null)
                                EditTextUtils.typeface = Typeface.createFromAsset(assets, "fonts/FontRegular.ttf")

                            label.typeface = EditTextUtils.typeface ?: throw NullPointerException()
                        }
                    }
                }
            }
        }

        // Request the Myket-specific variant of the version file
        val updateResponseHandler = UpdateResponseHandler(this)
        try {
            // Replaces each ".json" in the version URL, so for example version.json becomes
            // version_myket.json. The reply goes to UpdateResponseHandler, and any exception
            // thrown while enqueueing is ignored.
            HttpClient.instance.enqueue(DataVersionUrls.versionUrl.replace(".json", "_myket.json", false), HttpClient.GET_METHOD, null, null, updateResponseHandler)
        } catch (ex: Exception) { }
    }


    override fun onResume() {
        // Rebuilds the fragment for tabs whose choice depends on registration state or feature
        // flags, so a return to the activity shows the current state. The home and map tabs keep
        // the fragment they already have.
        when(selectedTab) {
            R.id.action_me -> showSelectedFragment()
            R.id.action_family -> showSelectedFragment()
            R.id.action_medical -> showSelectedFragment()
        }

        super.onResume()
    }

}
