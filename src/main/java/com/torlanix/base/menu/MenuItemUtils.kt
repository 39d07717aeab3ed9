package com.torlanix.base.menu

import android.app.Activity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.core.view.ActionProvider
import com.torlanix.R
import com.torlanix.base.menu.shareview.ShareActionProvider

/** The menu items a page can add. */
enum class MenuEnum { Share }

/** A menu item as a page handles it: its [icon] (the view it shows) and its [actionProvider]. */
interface INyMenuItem {
    val icon: View
    val actionProvider: ActionProvider
}

object MenuItemUtils {
    /** Adds [type] to [menu], shown in the action bar; the item's provider handles its taps. */
    fun addMenuItem(activity: Activity, menu: Menu, type: MenuEnum): INyMenuItem? = when (type) {
        MenuEnum.Share -> {
            val provider = ShareActionProvider(activity)
            val view = provider.onCreateActionView()
            menu.add(Menu.NONE, R.id.menu_share, Menu.NONE, activity.getString(R.string.salepage_menu_share)).apply {
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                actionView = view
            }
            object : INyMenuItem {
                override val icon = view
                override val actionProvider = provider
            }
        }
    }
}
