package com.torlanix.base.menu.menuhelper

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import com.torlanix.R
import com.torlanix.base.menu.shareview.ShareClickedListener

/** Puts a CMS page's share item into its [menu]; a tap goes to [listener]. */
class CmsCustomPageMenuHelper(activity: Activity, menu: Menu, listener: ShareClickedListener) {
    init {
        menu.add(Menu.NONE, R.id.cms_menu_share, Menu.NONE, activity.getString(R.string.cms_share))
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            .setOnMenuItemClickListener {
                listener.onShareClicked()
                true
            }
    }
}
