package com.torlanix.base.menu.menuhelper

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import com.torlanix.R

/** The product page's menu actions. */
interface ProductMenuClickedListener {
    fun onShareIconClicked()
}

/** Adds the product page's share item to [menu]; a tap goes to [listener]. */
class ProductMenuHelper(activity: Activity, menu: Menu, listener: ProductMenuClickedListener) {
    init {
        menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, activity.getString(R.string.salepage_menu_share)).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener {
                listener.onShareIconClicked()
                true
            }
        }
    }
}
