package app.ui

import com.google.android.material.tabs.TabLayout

class TabSelectListener(val onTabSelectedCallback: Runnable) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) {
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
    }

    /**
     * Only onTabSelected runs the callback; the others ignore the tab.
     */
    override fun onTabSelected(tab: TabLayout.Tab) {
        onTabSelectedCallback.run()
    }
}
