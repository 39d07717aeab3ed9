package com.torlanix.base.views.appcompat

import com.torlanix.analytics.AnalyticsManager

/** A screen with an action-bar title that reports its screen views. */
open class RetrofitActionBarFragment : ActionBarFragment() {
    fun setActionBarTitle(titleRes: Int) = setActionBarTitle(getString(titleRes))

    fun sendScreenView(screenName: String) = AnalyticsManager.getInstance().logScreenView(screenName, activity?.title?.toString().orEmpty(), null)
}
