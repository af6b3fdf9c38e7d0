/*
 * Switches the HomePage to the tapped bottom navigation item by storing its id and showing its
 * fragment; tapping the item that is already selected changes nothing.
 */
package app.home.listeners

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.prividex.android.controller.home.HomePage

class NavItemSelectListener(val homePage: HomePage) :BottomNavigationView.OnNavigationItemSelectedListener{
    override fun onNavigationItemSelected(item: MenuItem): Boolean {

        if(homePage.selectedTab != item.itemId){
            homePage.selectedTab = item.itemId
            homePage.showSelectedFragment()
        }
        return true
    }

}
