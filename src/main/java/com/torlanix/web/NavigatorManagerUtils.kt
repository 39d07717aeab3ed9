package com.torlanix.web

import android.app.Activity
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.utils.ActivityNavUtils
import com.torlanix.utils.TargetUtils

object NavigatorManagerUtils {
    /**
     * Opens a page of the shop's site: the screen the route table gives its path, else the app's web page screen
     * (which sends the app's cookies, the member's login); an address off the shop's site opens in the browser.
     */
    fun navigateToUrl(activity: Activity?, url: String) {
        NaviClassifierProvider.getClassifier()?.parse(url)?.navigate(activity)
            ?: if (activity != null && TargetUtils.isInternalUrl(url, false)) ActivityNavUtils.navigateToWeb(activity, url)
            else ActivityNavUtils.openWebPage(activity, url)
    }
}
