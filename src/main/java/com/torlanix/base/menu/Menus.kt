package com.torlanix.base.menu

import android.view.Menu

/** Keeps a page's options menu up to date. */
interface IMenuHelper {
    fun refresh()
}

/** The menu of a page without menu items: refreshing removes whatever was added to it. */
class EmptyMenuHelper(private val menu: Menu) : IMenuHelper {
    override fun refresh() = menu.clear()
}
