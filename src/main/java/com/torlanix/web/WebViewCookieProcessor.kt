package com.torlanix.web

import android.content.Context
import android.webkit.CookieManager

/** Lets the app's web views send the shop site's cookies (the member's login) with their pages. */
class WebViewCookieProcessor(context: Context) {
    fun apply() {
        CookieManager.getInstance().setAcceptCookie(true)
    }
}
