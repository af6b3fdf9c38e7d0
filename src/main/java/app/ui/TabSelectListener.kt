package app.ui

import com.google.android.material.tabs.TabLayout

class TabSelectListener(val onTabSelectedCallback: Runnable) : TabLayout.d {
    override fun a(tab: TabLayout.g) {
    }

    override fun b(tab: TabLayout.g) {
    }

    /**
     * Only c runs the callback; a and b ignore the tab.
     */
    override fun c(tab: TabLayout.g) {
        onTabSelectedCallback.run()
    }
}
