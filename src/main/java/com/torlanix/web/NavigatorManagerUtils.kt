package com.torlanix.web

import android.app.Activity
import com.torlanix.base.modulecontract.NaviClassifierProvider
import com.torlanix.utils.ActivityNavUtils

object NavigatorManagerUtils {
    /** Opens a page of the shop's site: the screen the route table gives its path, else the browser. */
    fun navigateToUrl(activity: Activity?, url: String) {
        NaviClassifierProvider.getClassifier()?.parse(url)?.navigate(activity)
            ?: ActivityNavUtils.openWebPage(activity, url)
    }
}
