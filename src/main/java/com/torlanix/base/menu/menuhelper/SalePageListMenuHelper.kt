package com.torlanix.base.menu.menuhelper

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import com.torlanix.R

/** Adds a list's share item to [menu]; a tap calls [onShare]. */
class SalePageListMenuHelper(activity: Activity, menu: Menu, onShare: () -> Unit) {
    init {
        menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, activity.getString(R.string.salepage_menu_share)).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                onShare()
                true
            }
        }
    }
}
