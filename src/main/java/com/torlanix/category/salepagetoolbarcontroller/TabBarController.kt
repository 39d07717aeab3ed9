package com.torlanix.category.salepagetoolbarcontroller

import android.view.View
import android.widget.LinearLayout

/** Hides [tabBar] while a list scrolls down by more than [hideAfter] px and shows it on any scroll up of [showAfter]. */
class TabBarController(private val tabBar: LinearLayout, private val hideAfter: Int, private val showAfter: Int) {
    fun onScrolled(dy: Int) {
        if (dy > hideAfter) tabBar.visibility = View.GONE else if (-dy > showAfter) tabBar.visibility = View.VISIBLE
    }
}
