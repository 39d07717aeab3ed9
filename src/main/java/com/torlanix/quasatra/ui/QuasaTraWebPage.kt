package com.torlanix.quasatra.ui

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.torlanix.nineyiwebview.core.NyWebController
import com.torlanix.wallet.WalletLauncherActivityStore
import com.torlanix.web.WebViewCookieProcessor
import com.torlanix.web.nywebview.quasatra.DCWebViewUtils
import com.torlanix.web.nywebview.quasatra.DcWebViewContent

/** A DC page in a web view (the home page's web-view mode): [url] with the shop site's cookies, the wallet below. */
@Composable
fun QuasaTraWebPage(controller: NyWebController, activity: Activity, cookieProcessor: WebViewCookieProcessor, url: String) {
    val walletLauncher = remember { WalletLauncherActivityStore(activity as ComponentActivity).getLauncher() }
    DcWebViewContent(controller, true, walletLauncher, onWebMobileLoginListener = {
        DCWebViewUtils.launchWebView(activity, controller, cookieProcessor, url, walletLauncher)
    })
}
