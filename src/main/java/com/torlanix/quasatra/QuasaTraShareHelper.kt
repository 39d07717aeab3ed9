package com.torlanix.quasatra

import android.app.Activity
import com.quasatra.app.androiduicore.presentation.navigation.ScreenInfo
import com.torlanix.base.firebase.DynamicLinkParameters
import com.torlanix.base.firebase.DynamicLinkUtils
import com.torlanix.share.NyShare

/** Shares a DC screen: its title and a dynamic link to its page on the DC app's domain. */
object QuasaTraShareHelper {
    suspend fun share(activity: Activity, info: ScreenInfo) {
        val url = "https://${QuasaTraAppProvider.getQuasaTraApp().appGlobal.domain}${info.path}"
        val link = DynamicLinkUtils.createDynamicLink(DynamicLinkParameters(url))
        NyShare.Builder().setTitle(info.title.orEmpty()).setLink(link).build().share(activity)
    }
}
