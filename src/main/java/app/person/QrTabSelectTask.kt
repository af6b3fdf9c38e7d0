/*
 * Runnable that renders the given code on the QR page, then saves the selected tab position under
 * "qr_page_selected_tab".
 */
package app.person

import app.util2.putInt
import com.google.android.material.tabs.TabLayout
import ir.prividex.android.R
import ir.prividex.android.controller.person.PersonQRPage

class QrTabSelectTask(val page: PersonQRPage, val code: String) : Runnable {
    override fun run() {
        page.renderCode(code)
        val tabLayout = page.findViewById<TabLayout>(R.id.tabLayout)
        putInt("qr_page_selected_tab", tabLayout.selectedTabPosition)
    }
}
