package com.torlanix.base.menu.shareview

/** The share item of a menu was tapped. */
fun interface ShareClickedListener {
    fun onShareClicked()
}
